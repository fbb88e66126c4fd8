// Plain stand-in for the Umeng sharing service (not the library): told which share-board button was picked.
package com.umeng.socialize.utils;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.shareboard.SnsPlatform;

public interface ShareBoardlistener {
    /** platform is null for a button added with ShareAction.addButton. */
    void onclick(SnsPlatform item, SHARE_MEDIA platform);
}
