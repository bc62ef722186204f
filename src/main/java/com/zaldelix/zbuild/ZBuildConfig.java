package com.zaldelix.zbuild;

/**
 * Build settings. ZFacebook looks here for an optional String[] facebook_permissions; this build
 * names none.
 */
public final class ZBuildConfig {
}
