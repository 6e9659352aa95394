/*
 * Callback base that reads its bean type T from the subclass's generic superclass, so HttpManager
 * can deserialize into getClazz(). onStart and onLoading are optional no-op hooks.
 */
package com.fenmevio.qh.http;

import java.lang.reflect.ParameterizedType;

public abstract class MyRequestCallBack <T> {
    public Object tag;

    public Object getTag() {
        return tag;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public abstract void onSuccess(T t);
    private Class<T> clazz;

    /**
     * T must be fixed by a subclass, as in new MyRequestCallBack<X>(){...}, which yields X.class.
     * A raw subclass makes the ParameterizedType cast fail.
     */
    public MyRequestCallBack() {
        ParameterizedType type = (ParameterizedType) getClass().getGenericSuperclass();
        clazz = (Class<T>) type.getActualTypeArguments()[0];
    }

    public Class<T> getClazz() {
        return clazz;
    }

    public void onStart(){}
    public void onLoading(long total, long current, boolean isUploading){}
    public abstract void onFailure(int code, String msg);

}
