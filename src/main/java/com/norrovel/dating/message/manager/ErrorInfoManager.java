package com.norrovel.dating.message.manager;

import com.norrovel.dating.lib.bean.BaseBean;
import com.norrovel.dating.lib.bean.message.ErrorInfoListBean;
import com.norrovel.dating.lib.http.CustomCallBack;
import com.norrovel.dating.lib.http.RestClient;
import com.norrovel.dating.message.model.ErrorInfoBean;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import retrofit2.Call;

/**
 * The texts of the server's send-state codes, as last synced from the server.
 */
public class ErrorInfoManager {

    private static final ErrorInfoManager instance = new ErrorInfoManager();
    private final Map<Integer, ErrorInfoBean> errorInfos = new ConcurrentHashMap<>();

    public static ErrorInfoManager getInstance() {
        return instance;
    }

    /** The text of the code, or null for a code the server has not described. */
    public ErrorInfoBean getErrorInfo(int code) {
        return errorInfos.get(code);
    }

    public void syncErrorInfos() {
        RestClient.getErrorInfos().enqueue(new CustomCallBack<ErrorInfoListBean>() {
            @Override
            public void onSuccess(Call<ErrorInfoListBean> call, ErrorInfoListBean bean) {
                for (ErrorInfoBean info : bean.getList()) {
                    errorInfos.put(info.getCode(), info);
                }
            }

            @Override
            public void onError(BaseBean errorBean) {
            }
        });
    }
}
