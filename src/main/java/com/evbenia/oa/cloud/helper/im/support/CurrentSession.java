/*
 * Holds the one chat session the user has open in a static field, so any code can read its id,
 * type, name and icon through static getters. createSession replaces that field and records the id
 * and type. It then tries the local cache for the peer's user info (P2P) or the team (Team), and
 * on a miss starts a remote fetch whose callback fills in the same instance later. Until then name
 * and icon read as null. endSession clears the field, after which the getters return null or
 * SessionTypeEnum.None.
 */
package com.evbenia.oa.cloud.helper.im.support;

import com.netease.nimlib.sdk.RequestCallbackWrapper;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.team.model.Team;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;
import com.evbenia.oa.cloud.helper.im.IMHelper;
import com.evbenia.oa.cloud.helper.im.IMUserHelper;

import java.util.List;

public final class CurrentSession {

    private NimUserInfo nimUserInfo;

    private Team team;

    private String sessionId;

    private SessionTypeEnum sessionTypeEnum;

    private CurrentSession() {

    }

    /**
     * Replaced by each createSession and cleared by endSession; every static getter reads it, so
     * at most one session is current.
     */
    private static CurrentSession session;

    public static final CurrentSession createSession(
            String sessionId, SessionTypeEnum sessionTypeEnum) {

        session = new CurrentSession();
        // The id and type are known from the start, whether or not a lookup fills in the details
        session.sessionId = sessionId;
        session.sessionTypeEnum = sessionTypeEnum;

        // Remote lookups fill in the session that was current when they were started
        CurrentSession tmpSession = session;

        // Session types other than P2P and Team get no lookup, so their name and icon always stay
        // null.
        if (SessionTypeEnum.P2P == sessionTypeEnum) {

            session.nimUserInfo = IMUserHelper.getUserInfo(sessionId);

            if (session.nimUserInfo == null) {

                IMUserHelper.fetchUserInfo(sessionId)
                        .setCallback(new RequestCallbackWrapper<List<NimUserInfo>>() {

                            @Override
                            public void onResult(int code, List<NimUserInfo> result,
                                                 Throwable exception) {

                                // A failed or empty reply leaves nimUserInfo null, so getName and
                                // getIcon keep returning null for this session.
                                if (IMHelper.isFailure(code) || result == null || result.isEmpty()) return;

                                // If createSession or endSession ran before this reply arrived,
                                // the write lands on an instance the getters no longer read.
                                tmpSession.nimUserInfo = result.get(0);
                            }

                        });
            }
        } else if (SessionTypeEnum.Team == sessionTypeEnum) {

            session.team = IMUserHelper.queryLocalTeam(sessionId);

            if (session.team == null) {

                IMUserHelper.queryTeam(sessionId)
                        .setCallback(new RequestCallbackWrapper<Team>() {

                            @Override
                            public void onResult(int code, Team result, Throwable exception) {

                                if (IMHelper.isFailure(code)) return;

                                tmpSession.team = result;
                            }
                        });
            }
        }

        return session;
    }

    public static void endSession() {

        // A fetch still pending keeps writing into the dropped instance, but every getter now
        // returns null or None.
        session = null;
    }

    /**
     * Lets the name and icon getters return null while neither the cache nor a remote fetch has
     * produced data.
     */
    private boolean isAllNull() {

        return nimUserInfo == null && team == null;
    }

    private String _getSessionId() {

        return sessionId;
    }

    private String _getSessionName() {

        if (isAllNull()) return null;

        // User info wins when present, so a P2P session takes its name from nimUserInfo and a team
        // session (nimUserInfo null) from team.
        return nimUserInfo == null ? team.getName() : nimUserInfo.getName();
    }

    private SessionTypeEnum _getSessionTypeEnum() {

        return sessionTypeEnum;
    }

    private String _getIcon() {

        if (isAllNull()) return null;

        // Same choice as the name: avatar for a user, team icon otherwise.
        return nimUserInfo == null ? team.getIcon() : nimUserInfo.getAvatar();
    }

    public static final String getId() {

        return session == null ? null : session._getSessionId();
    }

    public static final SessionTypeEnum getType() {

        // Returns None rather than null when no session exists, so callers can compare types
        // without a null check.
        return session == null ? SessionTypeEnum.None : session._getSessionTypeEnum();
    }

    public static final String getName() {

        return session == null ? null : session._getSessionName();
    }

    public static final String getIcon() {

        return session == null ? null : session._getIcon();
    }

    public static final CurrentSession getSession() {

        return session;
    }

}
