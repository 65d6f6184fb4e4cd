package com.quadera.android.util;

import java.util.ArrayList;
import java.util.List;

public class AdsManager {

    public final List<ChatListAdHolder> holders = new ArrayList<ChatListAdHolder>();

    public int getReadyCount() {
        int count = 0;
        for (ChatListAdHolder holder : holders) {
            count += holder.ads.size();
        }
        return count;
    }
}
