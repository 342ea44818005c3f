/*
 * Holds the signed-in user's IM credentials and OA account details in one process-wide instance,
 * which UserPreferencesHelper fills and persists. The constructor is private, so
 * getCurrentUserPreferences always returns the only instance and every caller shares the same
 * fields. Setters return this so calls can be chained, as load does. createImLoginInfo builds the
 * IM login object from the stored account, token and app key.
 */
package com.evbenia.oa.cloud.preferences.user;

import android.text.TextUtils;

import com.netease.nimlib.sdk.auth.LoginInfo;

/**
 * Description：用户数据存放实体对象
 */
public final class UserPreferences {

    /**
     * The instance is created eagerly when the class loads, so getCurrentUserPreferences never
     * returns null. Its fields stay null until they are set or loaded.
     */
    private static final UserPreferences userPreferences = new UserPreferences();

    // ------------------------------------------------ 构造方法

    /**
     * 私有化构造方法，保护其他外部包访问
     */
    private UserPreferences() {
    }

    /**
     * These are the IM login fields. createImLoginInfo needs a non-empty imAccount and imToken,
     * while imAppKey may be null or empty.
     */
    private String imAccount;
    private String imToken;
    private String imAppKey;

    /**
     * Each OA field is stored under its own key by UserPreferencesHelper and is overwritten on
     * every load.
     */
    private String oaAccount;
    private String oaPassword;
    private String oaRealName;
    private String oaLoginName;
    private String oaDeptId;
    private String oaRoleId;
    private String oaToken;
    private String oaServiceUrl;
    private String oaFrontUrl;
    private String oaOrganName;

    /**
     * This field is persisted under the key avatar.
     */
    private String avatar;

    // ------------------------------------------------ Getter & Setter

    public String getImAccount() {
        return imAccount;
    }

    /**
     * Returning this is what lets UserPreferencesHelper.load set all fourteen fields in one
     * chained expression. The same holds for every setter below.
     */
    public UserPreferences setImAccount(String imAccount) {
        this.imAccount = imAccount;
        return this;
    }

    public String getImToken() {
        return imToken;
    }

    public UserPreferences setImToken(String imToken) {
        this.imToken = imToken;
        return this;
    }

    public String getImAppKey() {
        return imAppKey;
    }

    public UserPreferences setImAppKey(String imAppKey) {
        this.imAppKey = imAppKey;
        return this;
    }

    public String getOaAccount() {
        return oaAccount;
    }

    public UserPreferences setOaAccount(String oaAccount) {
        this.oaAccount = oaAccount;
        return this;
    }

    public String getOaPassword() {
        return oaPassword;
    }

    public UserPreferences setOaPassword(String oaPassword) {
        this.oaPassword = oaPassword;
        return this;
    }

    public String getOaRealName() {
        return oaRealName;
    }

    public UserPreferences setOaRealName(String oaRealName) {
        this.oaRealName = oaRealName;
        return this;
    }

    public String getOaDeptId() {
        return oaDeptId;
    }

    public UserPreferences setOaDeptId(String oaDeptId) {
        this.oaDeptId = oaDeptId;
        return this;
    }

    public String getOaRoleId() {
        return oaRoleId;
    }

    public UserPreferences setOaRoleId(String oaRoleId) {
        this.oaRoleId = oaRoleId;
        return this;
    }

    public String getOaToken() {
        return oaToken;
    }

    public UserPreferences setOaToken(String oaToken) {
        this.oaToken = oaToken;
        return this;
    }

    public String getAvatar() {
        return avatar;
    }

    public UserPreferences setAvatar(String avatar) {
        this.avatar = avatar;
        return this;
    }

    public String getOaLoginName() {
        return oaLoginName;
    }

    public UserPreferences setOaLoginName(String oaLoginName) {
        this.oaLoginName = oaLoginName;
        return this;
    }

    public String getOaServiceUrl() {
        return oaServiceUrl;
    }

    public UserPreferences setOaServiceUrl(String oaServiceUrl) {
        this.oaServiceUrl = oaServiceUrl;
        return this;
    }

    public String getOaFrontUrl() {
        return oaFrontUrl;
    }

    public UserPreferences setOaFrontUrl(String oaFrontUrl) {
        this.oaFrontUrl = oaFrontUrl;
        return this;
    }

    public String getOaOrganName() {
        return oaOrganName;
    }

    public UserPreferences setOaOrganName(String oaOrganName) {
        this.oaOrganName = oaOrganName;
        return this;
    }

    // ------------------------------------------------ other utils method

    public static final UserPreferences getCurrentUserPreferences() {
        // This returns the shared instance itself, so a change made through it is seen by every
        // caller and is what save later writes.
        return userPreferences;
    }

    /**
     * 创建网易云信登录信息对象，帐号或令牌为空时返回 null
     */
    public LoginInfo createImLoginInfo() {
        // TextUtils.isEmpty treats null and an empty string alike. If the account or token was
        // never loaded, or was saved as empty, the method returns null instead of a login object.
        if (TextUtils.isEmpty(imAccount) || TextUtils.isEmpty(imToken)) {
            return null;
        }
        // imAppKey is passed through without a check, even when it is null.
        return new LoginInfo(imAccount, imToken, imAppKey);
    }
}
