// Stand-in for the channel SDK (sign-in, billing, sharing and platform services), which cannot be
// had here: called members only.
package com.lanvelor.fnsdk.core.share;

public class FNShareItem {
    public String type;
    public String title;
    public String desc;
    public String link;
    public String thumbPath;
    public String imagePath;
    public String text;
    public String uid;
    public String roleId;
    public String roleName;
    public String serverId;
    public String shareScene;
    public String action;
    public String shareTo;
}
