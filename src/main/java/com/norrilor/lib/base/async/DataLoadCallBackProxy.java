/*
 * Wraps an object in a dynamic proxy that defers each interface call onto the wrapped object.
 * invoke queues the method and its arguments as a Function and posts an empty message. The Handler
 * is bound to the looper of the thread that built the proxy. It polls one Function per message and
 * runs it on that thread, so calls run in the order they were queued. Callers get null back at
 * once and never see results or exceptions.
 */
package com.norrilor.lib.base.async;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.concurrent.ConcurrentLinkedQueue;

public class DataLoadCallBackProxy implements InvocationHandler{
	private static final String TAG = "DataLoadCallBackProxy";
	private ConcurrentLinkedQueue<Function> mFunction;
	private Object mHolder;
	private Handler mHander;
	
	public DataLoadCallBackProxy(Object obj){
		mHolder = obj;
		mFunction = new ConcurrentLinkedQueue<Function>();
		initHandler();
	}
	
	@SuppressWarnings("unchecked")
	public static Object newInstance(Object obj){
		// Returns null for a null object.
		if(null == obj) return null;
		LinkedHashSet<Class<?>> intfs = new LinkedHashSet<Class<?>>();
		Class<?> clazz = obj.getClass();
		// Walks the whole superclass chain, because getInterfaces returns only the interfaces
		// declared directly on each class. An interface declared on two classes of the chain is
		// kept once, since Proxy refuses a repeated interface.
		do{
			intfs.addAll(Arrays.asList(clazz.getInterfaces()));
			clazz = clazz.getSuperclass();
		}while(null != clazz);
		// The new handler holds obj, and the proxy implements every interface gathered above, so
		// it can be cast to any of them.
		Object o =  Proxy.newProxyInstance(obj.getClass().getClassLoader(), intfs.toArray(new Class[intfs.size()]), new DataLoadCallBackProxy(obj));
		Log.v(TAG,"new proxy ok!");
		return o;
	}
	
	private void initHandler(){
		mHander = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				try{
					Function fun = mFunction.poll();
					fun.method.invoke(mHolder,fun.args);
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		};
	}

	@Override
	public Object invoke(Object proxy, Method method, Object[] args)throws Throwable {
		Function fun = new Function(method,args);
		mFunction.add(fun);
		Message msg = mHander.obtainMessage();
		msg.sendToTarget();
		return null;
	}
	
	class Function{
		Method method;
		Object[] args;
		public Function(Method method,Object[] args){
			this.method = method;
			this.args = args;
		}
	}
}
