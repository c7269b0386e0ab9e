/*
 * Validates an address entered on the edit screen, then sends add, edit or delete requests to
 * GoodsAddressModel with itself as the callback. Validation checks one field at a time and stops
 * at the first failure, reporting a matching SpError to the view. The last entity that passes
 * validation is kept, so a later edit success can store it as the default address. After a delete
 * succeeds, the stored default is cleared when its id matches the deleted id. Success and failure
 * results reach the view only when it is not null.
 */
package com.lorsalia.sp.pages.my.myGoodsAddress.edit.p;

import com.lorsalia.sp.error.SpError;
import com.lorsalia.sp.error.SpException;
import com.lorsalia.sp.pages.my.myGoodsAddress.edit.m.GoodsAddressModel;
import com.lorsalia.sp.pages.my.myGoodsAddress.edit.v.EditAddressViewInterface;
import com.lorsalia.sp.pages.my.myGoodsAddress.edit.v.GoodsAddressEntity;
import com.lorsalia.sp.utils.JsonParse;
import com.lorsalia.sp.utils.SharedUtils;
import com.lorsalia.sp.utils.StringUtil;

public class EditAddressPresenter implements EditAddressPreInterface, GoodsAddressCallBack {

    private EditAddressViewInterface mView;
    private GoodsAddressModel mModel;

    //存储便于服务器数据返回使用
    private GoodsAddressEntity entity;

    public EditAddressPresenter(EditAddressViewInterface mView) {
        this.mView = mView;
        mModel = new GoodsAddressModel();
    }

    @Override
    public void editAddress(boolean isAdd, GoodsAddressEntity entity) {
        //验证数据
        if (!regularJudge(entity)) return;
        if (mModel == null) return;
        // isAdd chooses between the model's add and edit requests, and both report back to this
        // presenter.
        if (isAdd) {
            mModel.addAddress(entity, this);
        } else {
            mModel.editAddress(entity, this);
        }
    }

    @Override
    public void deleteAddress(int id) {
        // Id 0 is ignored and no request is sent.
        if (id == 0) return;
        if (mModel != null) {
            mModel.deleteAddress(id, this);
        }
    }

    //数据校验
    private boolean regularJudge(GoodsAddressEntity entity) {
        // A null entity or a missing view fails silently, with no error shown.
        if (entity == null) return false;
        if (mView == null) return false;
        // Fields are checked in the order name, mobile, province, detail address.
        if (StringUtil.isEmpty(entity.getName())) {
            mView.failed(new SpException(SpError.NICKNAME_IS_EMPTY));
            return false;
        } else if (StringUtil.regularNickName(entity.getName(),
                24)) {
            // A true result from StringUtil.regularNickName with limit 24 counts as a wrong name
            // format.
            mView.failed(new SpException(SpError.FORMAT_OF_NICKNAME_IS_WRONG));
            return false;
        } else if (StringUtil.isEmpty(entity.getMobile())) {
            mView.failed(new SpException(SpError.PHONE_NUM_IS_EMPTY));
            return false;
        } else if (!StringUtil.isMatch(entity.getMobile())) {
            mView.failed(new SpException(SpError.PHONE_NUM_FORMAT_IS_NOT_RIGHT));
            return false;
        } else if (StringUtil.isEmpty(entity.getProvince())) {
            mView.failed(new SpException(SpError.REGION_IS_EMPTY));
            return false;
        } else if (StringUtil.isEmpty(entity.getAddress())) {
            mView.failed(new SpException(SpError.DETAILS_ADDRESS_IS_EMPTY));
            return false;
        } else if (StringUtil.regularString(entity.getAddress(), 5,
                120)) {
            // A true result from StringUtil.regularString with bounds 5 and 120 rejects the detail
            // address.
            mView.failed(new SpException(SpError.DETAILS_ADDRESS_IS_WRONG));
            return false;
        } else {
            // Only an entity that passes every check is kept, so editAddressSuccess writes the
            // last validated one.
            this.entity = entity;
            return true;
        }
    }

    @Override
    public void addAddressSuccess() {
        if (mView != null) {
            mView.saved();
        }
    }

    @Override
    public void editAddressSuccess(boolean isAdd) {
        // When the flag is true, the kept entity is written as JSON under MY_DEFAULT_GOODS and
        // replaces any earlier default.
        if (isAdd) {
            //若添加的是默认地址
            SharedUtils.saveString("MY_DEFAULT_GOODS",
                    JsonParse.objectToString(entity));
        }
        if (mView != null) {
            mView.saved();
        }
    }

    @Override
    public void deleteAddressSuccess(int id) {
        //如果要删除的是默认地址，那么默认地址应修改为空
        String default_entity = SharedUtils.getString("MY_DEFAULT_GOODS");
        // If nothing is stored, or the stored text does not parse to an entity, the default is
        // left as it is.
        if (!StringUtil.isEmpty(default_entity)) {
            GoodsAddressEntity entity = JsonParse.stringToObject(
                    default_entity, GoodsAddressEntity.class);
            if (entity != null) {
                // The stored default is blanked only when its id equals the deleted id, so
                // deleting any other address keeps it.
                if (id == entity.getId()) {
                    //删除的地址是默认地址
                    SharedUtils.saveString("MY_DEFAULT_GOODS", "");
                }
            }
        }
        if (mView != null) {
            mView.deleted();
        }
    }

    @Override
    public void requireFailed(SpException e) {
        if (mView != null) {
            mView.failed(e);
        }
    }

    @Override
    public void processing(int progress) {

    }

    @Override
    public void requireSuccess(Object data) {
        
    }
}
