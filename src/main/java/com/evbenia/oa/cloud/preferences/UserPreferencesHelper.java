/*
 * Copies the shared UserPreferences instance to and from one named preferences store. load reads
 * all fourteen keys, using null for any absent key, writes the values into the shared instance and
 * returns that same instance. save reads the instance's fields and writes all fourteen values in
 * one edit that ends with commit. Callers change fields on the shared instance and then call save
 * to keep them; load brings them back into memory.
 */
package com.evbenia.oa.cloud.preferences;

import com.evbenia.oa.cloud.helper.PreferencesHelper;
import com.evbenia.oa.cloud.helper.PreferencesHelper.PreferencesHandler;
import com.evbenia.oa.cloud.preferences.user.UserPreferences;

/**
 * Description：用户配置数据管理器
 */
public final class UserPreferencesHelper {

    /**
     * load and save must both use this store name, or they would read and write different stores.
     */
    private static final String CONFIG = "mk_chat_config";
    /**
     * These key strings are what sits on disk. Renaming one leaves earlier saved values under the
     * old key, and load would then return null for that field.
     */
    private static final String IM_ACCOUNT = "imAccount";
    private static final String IM_TOKEN = "imToken";
    private static final String IM_APP_KEY = "imAppKey";
    private static final String OA_ACCOUNT = "oaAccount";
    private static final String OA_LOGIN_NAME = "oaLoginName";
    private static final String OA_PASSWORD = "oaPassword";
    private static final String OA_REAL_NAME = "oaRealName";
    private static final String OA_DEPT_ID = "oaDeptId";
    private static final String OA_ROLE_ID = "oaRoleId";
    private static final String OA_TOKEN = "oaToken";
    private static final String OA_SERVICE_URL = "oaServiceUrl";
    private static final String OA_FRONT_URL = "oaFrontUrl";
    private static final String OA_ORGAN_NAME = "oaOrganName";
    /**
     * This value is stored under the key avatar, without the oa prefix the other OA keys use.
     */
    private static final String OA_AVATAR = "avatar";

    /**
     * There is no instance; all access goes through the static load and save.
     */
    private UserPreferencesHelper() {
    }

    //--------------------------------- 配置数据加载 ------------------------------------

    public static final UserPreferences load() {
        PreferencesHandler phandler = PreferencesHelper.getPreferencesHandler(CONFIG);
        // load does not build a new object. It overwrites every field of the shared instance, so a
        // key missing from the store also clears any value already held in memory.
        UserPreferences userPreferences = UserPreferences.getCurrentUserPreferences();
        userPreferences.setImAccount(phandler.getString(IM_ACCOUNT, null))
                .setImToken(phandler.getString(IM_TOKEN, null))
                .setImAppKey(phandler.getString(IM_APP_KEY, null))
                .setOaAccount(phandler.getString(OA_ACCOUNT, null))
                .setOaLoginName(phandler.getString(OA_LOGIN_NAME, null))
                .setOaPassword(phandler.getString(OA_PASSWORD, null))
                .setOaRealName(phandler.getString(OA_REAL_NAME, null))
                .setOaDeptId(phandler.getString(OA_DEPT_ID, null))
                .setOaRoleId(phandler.getString(OA_ROLE_ID, null))
                .setOaToken(phandler.getString(OA_TOKEN, null))
                .setOaServiceUrl(phandler.getString(OA_SERVICE_URL, null))
                .setOaFrontUrl(phandler.getString(OA_FRONT_URL, null))
                .setOaOrganName(phandler.getString(OA_ORGAN_NAME, null))
                .setAvatar(phandler.getString(OA_AVATAR, null));
        // The return value is the same object that getCurrentUserPreferences hands out, so callers
        // may use either.
        return userPreferences;
    }

    public static final void save() {
        // The store must be opened under the same name that load uses.
        PreferencesHandler phandler = PreferencesHelper.getPreferencesHandler(CONFIG);
        UserPreferences userPreferences = UserPreferences.getCurrentUserPreferences();
        // Every key that load reads is written here, only in a different order. The order does not
        // matter, because each value is matched by its key.
        phandler.startEdit().putString(IM_ACCOUNT, userPreferences.getImAccount())
                .putString(IM_TOKEN, userPreferences.getImToken())
                .putString(IM_APP_KEY, userPreferences.getImAppKey())
                .putString(OA_ACCOUNT, userPreferences.getOaAccount())
                .putString(OA_PASSWORD, userPreferences.getOaPassword())
                .putString(OA_REAL_NAME, userPreferences.getOaRealName())
                .putString(OA_ROLE_ID, userPreferences.getOaRoleId())
                .putString(OA_DEPT_ID, userPreferences.getOaDeptId())
                .putString(OA_TOKEN, userPreferences.getOaToken())
                .putString(OA_AVATAR, userPreferences.getAvatar())
                .putString(OA_LOGIN_NAME, userPreferences.getOaLoginName())
                .putString(OA_FRONT_URL, userPreferences.getOaFrontUrl())
                .putString(OA_SERVICE_URL, userPreferences.getOaServiceUrl())
                .putString(OA_ORGAN_NAME, userPreferences.getOaOrganName())
                .commit();
    }
}
