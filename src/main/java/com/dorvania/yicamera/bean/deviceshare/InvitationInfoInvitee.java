package com.dorvania.yicamera.bean.deviceshare;

/**
 * An invitation to share a camera, as its invitee sees it (the cloud's v2/share/invitations), a
 * row of the invitation table (InvitationDao) keyed by the camera's uid. status is STATUS_PENDING
 * until the invitee accepts; displayState is DISPLAY_NEW until the invitee has seen it.
 */
public class InvitationInfoInvitee {
    public static final int STATUS_PENDING = 1;
    public static final int STATUS_ACCEPTED = 2;
    public static final int DISPLAY_NEW = 0;
    public static final int DISPLAY_SEEN = 1;

    /** The shared camera's uid. */
    public String uid = "";
    /** The code that accepts the invitation, also shown as the owner's QR code. */
    public String code;
    /** The owner's account. */
    public String fromUser;
    public String deviceName;
    public int status;
    public int displayState;
}
