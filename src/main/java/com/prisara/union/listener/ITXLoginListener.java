/*
 * Login callback: a success carries an ITXLoginEntity, a failure an untyped object.
 */
package com.prisara.union.listener;

import com.prisara.union.entity.ITXLoginEntity;

public interface ITXLoginListener {
    void loginSuccess(ITXLoginEntity entity);

    void loginFail(Object object);
}
