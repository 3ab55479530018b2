package com.torsara.player.hosting.zoning;

import com.torsara.player.hosting.web.controller.IWebPageController;

/**
 * A page shown inside the zoning host; the host reports the page's life-cycle through these calls.
 */
public interface IZoningWebPageController extends IWebPageController {

    /**
     * Called by the host for this page's id; the error call carries no message.
     */
    void onAppPrepared();

    void onAppError();

    void onAppFinished();

    void setCanInterrupt(boolean canInterrupt);
}
