package com.galvivo.impl;

/**
 * Facebook 소셜 기능 구현부
 */
public class SocialFacebookImpl {
    private static final SocialFacebookImpl socialFacebookImpl = new SocialFacebookImpl();

    private SocialFacebookImpl() {
    }

    public static SocialFacebookImpl getInstance() {
        return socialFacebookImpl;
    }
}
