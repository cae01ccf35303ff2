/*
 * Company search response whose data object holds a list of company names.
 */
package com.lorrora.android.quzufang.entity;

import java.util.List;

/**
 * @Description:搜公司
 */
public class SearchCompanyEntity extends BaseEntity {
    private static final long serialVersionUID = 1L;
    private M data;

    /**
     * A non-static inner class, so each M belongs to an enclosing entity. company_list stays null
     * when the response omits it.
     */
    public class M {
        private List<String> company_list;

        public List<String> getCompany_list() {
            return company_list;
        }
    }

    public M getData() {
        return data;
    }
}
