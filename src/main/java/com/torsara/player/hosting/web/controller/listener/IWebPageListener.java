package com.torsara.player.hosting.web.controller.listener;

import com.torsara.player.hosting.web.controller.IWebPageController;

/**
 * Life-cycle of a web page, reported to the launcher.
 */
public interface IWebPageListener {

    /**
     * The page is loaded and may be shown now.
     */
    void onPagePrepared(IWebPageController page);

    /**
     * The page did not finish loading in time.
     */
    void onPageLoadTimeout(IWebPageController page);

    /**
     * Called, among others, when the page reports an error over its bridge ("app/error").
     */
    void onPageError(IWebPageController page);

    /**
     * The page ended its own display.
     */
    void onPageFinished(IWebPageController page);
}
