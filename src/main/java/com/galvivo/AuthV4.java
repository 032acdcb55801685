package com.galvivo;

import com.galvivo.impl.AuthV4Impl;

import java.io.Serializable;

/** 인증 v4<br/>Authentication v4 */
public class AuthV4 {

	public static final String TAG = "AuthV4";

	/** @classdesc 인증 제공자 유형<br/>Provider type */
	public enum ProviderType {
		HIVE,
		TWITTER,
		LINE,
		QQ
	}

	/** 플레이어 정보<br/>Player information */
	public static class PlayerInfo implements Serializable {
		public long playerId;
		public String playerToken;
	}

	public static PlayerInfo getPlayerInfo() {
		return AuthV4Impl.getInstance().getPlayerInfo();
	}
}
