/*
 * Serializable holder of filter options. filterinfos holds groups of FilterBean lists and starts
 * as an empty list, while the flat filterinfo list stays null until it is set.
 */
package com.dravolio.enterprise.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class FilterData implements Serializable {

    private List<List<FilterBean>> filterinfos =new ArrayList<>();
    private List<FilterBean> filterinfo;

    public List<List<FilterBean>> getFilterinfos() {
        return filterinfos;
    }

    public void setFilterinfos(List<List<FilterBean>> filterinfos) {
        this.filterinfos = filterinfos;
    }

    public List<FilterBean> getFilterinfo() {
        return filterinfo;
    }

    public void setFilterinfo(List<FilterBean> filterinfo) {
        this.filterinfo = filterinfo;
    }
}
