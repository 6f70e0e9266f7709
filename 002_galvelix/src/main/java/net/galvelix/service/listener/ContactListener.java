/*
 * Callback interface, extending BaseApiListener, that receives a loaded list of ContactInfo
 * entries.
 */
package net.galvelix.service.listener;

import java.util.List;

import net.galvelix.service.entity.ContactInfo;

public interface ContactListener extends BaseApiListener {
    /**
     * 回调返回所有好友列表
     */
    void onLoadAllContactInfo(List<ContactInfo> contactInfos);
}
