package com.galvivo;

import com.galvivo.base.LoggerImpl;
import com.galvivo.impl.AuthV4Impl;
import com.galvivo.impl.ProviderImpl;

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

	/** 로그인 결과 리스너<br/>Sign-in result listener; playerInfo is null on failure */
	public interface AuthV4SignInListener {
		void onAuthV4SignIn(ResultAPI result, PlayerInfo playerInfo);
	}

	/** 로그아웃 결과 리스너<br/>Sign-out result listener */
	public interface AuthV4SignOutListener {
		void onAuthV4SignOut(ResultAPI result);
	}

	/** 제공자 프로필 결과 리스너<br/>Provider profile result listener */
	public interface AuthV4ProviderProfileListener {
		void onAuthV4ProviderProfile(ResultAPI result, String userName, String profileImageUrl);
	}

	/** 제공자로 로그인한 뒤 플레이어로 로그인<br/>Signs in with the provider, then signs the player in at the server */
	public static void signIn(ProviderType providerType, AuthV4SignInListener listener) {
		LoggerImpl.apiCalledLog(TAG, "providerType = " + providerType);
		AuthV4Impl.getInstance().signIn(providerType, listener);
	}

	/** 로그아웃<br/>Signs the player and the provider out */
	public static void signOut(AuthV4SignOutListener listener) {
		LoggerImpl.apiCalledLog(TAG, "signOut");
		AuthV4Impl.getInstance().signOut(listener);
	}

	public static void getProviderProfile(ProviderType providerType, AuthV4ProviderProfileListener listener) {
		LoggerImpl.apiCalledLog(TAG, "providerType = " + providerType);
		AuthV4Impl.getInstance().getProviderProfile(providerType, listener);
	}

	public static void getProviderFriends(ProviderType providerType, ProviderImpl.ProviderFriendsListener listener) {
		LoggerImpl.apiCalledLog(TAG, "providerType = " + providerType);
		AuthV4Impl.getInstance().getProviderFriends(providerType, listener);
	}

	/** 로그인한 플레이어의 성인 인증<br/>Adult confirm for the signed-in player */
	public static void showAdultConfirm(Auth.AuthAdultConfirmListener listener) {
		LoggerImpl.apiCalledLog(TAG, "showAdultConfirm");
		AuthV4Impl.getInstance().showAdultConfirm(listener);
	}

	/** 로그인한 플레이어, 없으면 null<br/>The signed-in player, or null */
	public static PlayerInfo getPlayerInfo() {
		return AuthV4Impl.getInstance().getPlayerInfo();
	}
}
