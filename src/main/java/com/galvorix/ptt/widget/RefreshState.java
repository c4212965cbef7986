/*
 * The three refresh phases. HeaderAnimationListener tests for REFRESHING to choose the header
 * padding.
 */
package com.galvorix.ptt.widget;

enum RefreshState {
   PULL_TO_REFRESH,
   RELEASE_TO_REFRESH,
   REFRESHING;
}
