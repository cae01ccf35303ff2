/*
 * Holds a community name and address and builds a coloured title from them through
 * getSpannableTitle. The Spannable is rebuilt from the two fields on every call, so later setter
 * changes show up the next time it is called.
 */
package com.lorrora.android.quzufang.entity;

import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;

import java.io.Serializable;

public class SearchCommunityInfo implements Serializable{

    private static final long serialVersionUID = -7294468505152515839L;
    private String community;
    private String community_addr;
    
    public SearchCommunityInfo() {
        super();
    }
    
    public SearchCommunityInfo(String community, String community_addr) {
        super();
        this.community = community;
        this.community_addr = community_addr;
    }

    public String getCommunity() {
        return community;
    }
    public void setCommunity(String community) {
        this.community = community;
    }
    public String getCommunityAddr() {
        return community_addr;
    }
    public void setCommunityAddr(String community_addr) {
        this.community_addr = community_addr;
    }
    
    
    /**
     * Returns null when both fields are empty. With only an address, the whole address gets one
     * colour span; for example, "" and "Main St" colour the range 0 to 7. When a community is
     * present, the text is the community plus an optional address, coloured as described below.
     */
    public Spannable getSpannableTitle() {
        Spannable sp = null;
        // TextUtils.isEmpty treats null and "" alike, so a null community also takes this branch.
        if (TextUtils.isEmpty(community)) {
            if (!TextUtils.isEmpty(community_addr)) {
                sp = new SpannableStringBuilder(community_addr);
                sp.setSpan(new ForegroundColorSpan(0xff333333), 0, community_addr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        } else {
            if (TextUtils.isEmpty(community)) {
                if (!TextUtils.isEmpty(community_addr)) {
                    sp = new SpannableStringBuilder();
                    sp.setSpan(new ForegroundColorSpan(0xff000000), 0, community_addr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            } else {
                // Shown as "community address". E.g. "Sun Park" and "Main St" give "Sun Park Main
                // St": black over 0–8, light grey from 9 to 16. Without an address, the community
                // alone.
                String address = TextUtils.isEmpty(community_addr) ? community : community + " " + community_addr;
                sp = new SpannableStringBuilder(address);
                sp.setSpan(new ForegroundColorSpan(0xff000000), 0, community.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                // The grey span starts after the community and its space.
                // Exclusive-exclusive spans do not grow when text is inserted at their edges.
                if (!TextUtils.isEmpty(community_addr)) {
                    sp.setSpan(new ForegroundColorSpan(0xffbbbbbb), community.length() + 1, address.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
        }
        
        return sp;
    }
    
}
