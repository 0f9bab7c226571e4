package com.dorvania.yicamera.db;

import com.dorvania.yicamera.bean.deviceshare.InvitationInfoInvitee;
import com.dorvania.yicamera.room.AppDataBase;
import com.syvolin.base.BaseApplication;

import java.util.List;

/**
 * Room DAO for the invitation table: the camera-share invitations the signed-in user has
 * received (InvitationInfoInvitee), implemented by InvitationDao_Impl in the app database.
 */
public abstract class InvitationDao {
    public static InvitationDao getInstance() {
        return AppDataBase.getOrCreate(BaseApplication.getInstance()).getInvitationDao();
    }

    public abstract List<InvitationInfoInvitee> getAll();

    /** An invitation whose uid is already stored replaces that row. */
    public abstract void saveAll(List<InvitationInfoInvitee> invitations);

    public abstract void clear();
}
