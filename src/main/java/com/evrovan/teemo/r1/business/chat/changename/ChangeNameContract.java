/*
 * Pairs a view that shows one success or failure string with a presenter that requests a chat
 * rename or icon change.
 */
package com.evrovan.teemo.r1.business.chat.changename;

import com.evrovan.teemo.r1.base.BasePresenter;
import com.evrovan.teemo.r1.base.BaseView;

public interface ChangeNameContract {
    interface View extends BaseView {
        void showChangeSuccess(String result);
        void showChangeFail(String msg);
    }

    interface Presenter extends BasePresenter {
        void changeName(String familyId, String name);
        void changeIcon(String familyId, String file);
    }
}
