/*
 * Handler holding a fixed reference to the ActCover passed at construction.
 */
package com.talrarel.babymonitoring;

import android.os.Handler;

/**
 * ActCover 的消息处理器
 */
class CoverHandler extends Handler{
	//------ 成员引用 ------
	final ActCover cover;

	CoverHandler(ActCover app){
		super();
		cover = app;
	}
}
