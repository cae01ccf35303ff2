/*
 * Holds search results as a list of SearchCommunityInfo. getList returns the stored list itself,
 * which is null when none was set.
 */
package com.lorrora.android.quzufang.entity;

import java.util.List;

public class SearchCommunityEntity extends BaseEntity {
 

    private static final long serialVersionUID = 1L;
    private List<SearchCommunityInfo> data;
    
    public List<SearchCommunityInfo> getList() {
        return data;
    }
    
    
}
