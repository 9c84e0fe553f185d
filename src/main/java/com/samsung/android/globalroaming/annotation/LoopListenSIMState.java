package com.samsung.android.globalroaming.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

//注解会在class中存在,运行时可通过反射获取
//注解可以添加到方法上
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface LoopListenSIMState {
    //是否开启循环监听
    boolean loopListen() default false;

    //是否只调用一次方法就开始循环监听
    boolean onlyLoop() default false;

}
