/*
 * Provides do-nothing handlers for playback, buffering, progress and error events, typed with the
 * imported player SDK's model and exception classes. Every method body is empty except onError,
 * which returns false, so a subclass overrides only the events it needs.
 */
package com.jalbebex.ihip;

import com.ximalaya.ting.android.opensdk.model.PlayableModel;
import com.ximalaya.ting.android.opensdk.player.service.XmPlayerException;

/**
 * A plain class rather than an interface, so it can be instantiated directly and then ignores
 * every event.
 */
public class OnmPlayerStatusListener {
            
                /**
                 * 播放开始
                 */
                public void onPlayStart(){
                	
                }

                /**
                 * 播放暂停
                 */
                public void onPlayPause(){
                	
                }

                /**
                 * 播放停止
                 */
                public void onPlayStop(){
                	
                }
                /**
                 * 播放完成
                 */
                public void onSoundPlayComplete(){
                	
                }
                /**
                 * 播放器准备完毕
                 */
                public void onSoundPrepared(){
                    
                }
                /**
                 * 切换上一首、下一首、指定播放某一首的时候回调
                 */
                public void onSoundSwitch(PlayableModel lastModel, PlayableModel curModel) {
                }
                /**
                 * 播放器缓冲开始
                 */
                public void onBufferingStart(){
                    
                }
                /**
                 * 播放器缓冲结束
                 */
                public void onBufferingStop(){
                    
                }
                /**
                 * 播放器缓冲进度回调
                 * @param percent 缓冲的进度
                 */
                public void onBufferProgress(int percent){
                  
                }
                 /**
                  * 播放进度回调
                  * @param position 音频当前位置
                  * @param duration  音频的总时长
                  */
                 public void onPlayProgress(int position, int duration){
                   
                 }
                 /**
                  * 回调播放的错误
                  * @param exception  详细异常信息
                  * @return  默认返回false
                  */
                 public boolean onError(XmPlayerException exception){
                     
                     // The only method with a result; an instance that does not override it
                     // reports false for every error it receives.
                     return false;

                }
}
