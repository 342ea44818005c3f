// Stand-in for the NetEase NIM SDK's NotificationType (team notifications), written from this app's calls; see README.
package com.netease.nimlib.sdk.msg.constant;

public enum NotificationType {
    /**
     * The SDK's enum has more types than these, such as MuteTeamMember.
     */
    InviteMember, KickMember, LeaveTeam, UpdateTeam, DismissTeam, PassTeamApply, TransferOwner,
    AddTeamManager, RemoveTeamManager, AcceptInvite
}
