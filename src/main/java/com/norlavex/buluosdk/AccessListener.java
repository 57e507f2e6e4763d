package com.norlavex.buluosdk;

import com.norlavex.buluosdk.exception.AbsException;

/**
 * 进入社区的结果回调（在主线程）
 */
public interface AccessListener {

    /** 登录成功，社区页面已开始加载 */
    void onSuccess();

    /** 获取令牌或登录失败 */
    void onFailure(AbsException e);
}
