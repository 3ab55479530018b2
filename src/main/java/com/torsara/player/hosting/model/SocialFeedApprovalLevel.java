/*
 * Three approval levels for social feed content: none, after showing, or before showing.
 */
package com.torsara.player.hosting.model;

public enum SocialFeedApprovalLevel {
    None,
    ApproveAfterShowing,
    ApproveBeforeShowing
}
