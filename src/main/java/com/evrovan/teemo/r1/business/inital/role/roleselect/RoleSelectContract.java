/*
 * Pairs a role-select view, which receives a list of portraits, with a presenter that fetches a
 * portrait package by its id and version.
 */
package com.evrovan.teemo.r1.business.inital.role.roleselect;

import com.evrovan.teemo.r1.base.BasePresenter;
import com.evrovan.teemo.r1.base.BaseView;
import com.evrovan.teemo.r1.bean.datasource.PortraitPackageBean;

import java.util.List;

public class RoleSelectContract {
    public interface View extends BaseView {
        public void setRoleList(List<PortraitPackageBean.Portraits> bean);
    }

    public interface Presenter extends BasePresenter {

        public void getRolePortraits(int portrait_package, int version);

    }
}
