// Stand-in for the online radio SDK's PlayableModel: the base of anything the player plays.
package com.ximalaya.ting.android.opensdk.model;

public class PlayableModel {
}
