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

	/** 약관 동의 결과 리스너<br/>Agreement result listener: agreed is true when the player accepted */
	public interface AuthV4AgreementListener {
		void onAuthV4Agreement(ResultAPI result, boolean agreed);
	}

	/** 웹 페이지 결과 리스너<br/>Web page result listener: the reason the page ended with ("close" when closed), null on error */
	public interface AuthV4WebDialogListener {
		void onAuthV4WebDialog(ResultAPI result, String reason);
	}

	/** 플레이어가 동의할 약관 목록을 보여줌<br/>Shows the agreements the server lists for the signed-in player */
	public static void showAgreement(AuthV4AgreementListener listener) {
		LoggerImpl.apiCalledLog(TAG, "showAgreement");
		AuthV4Impl.getInstance().showAgreement(listener);
	}

	/** 플레이어 프로필 페이지<br/>The signed-in player's profile page */
	public static void showProfile(AuthV4WebDialogListener listener) {
		LoggerImpl.apiCalledLog(TAG, "showProfile");
		AuthV4Impl.getInstance().showProfile(listener);
	}

	/** GDPR 동의 확인 페이지<br/>The GDPR agreement page; its reason is the player's choice */
	public static void checkGDPRAgreement(AuthV4WebDialogListener listener) {
		LoggerImpl.apiCalledLog(TAG, "checkGDPRAgreement");
		AuthV4Impl.getInstance().checkGDPRAgreement(listener);
	}

	/** 카페 페이지<br/>The game's cafe page */
	public static void showCafe(SocialHive.ShowHiveDialogListener listener) {
		LoggerImpl.apiCalledLog(TAG, "showCafe");
		AuthV4Impl.getInstance().showCafe(listener);
	}

	/** 1:1 문의 페이지<br/>The inquiry page */
	public static void showInquiry(SocialHive.ShowHiveDialogListener listener) {
		LoggerImpl.apiCalledLog(TAG, "showInquiry");
		AuthV4Impl.getInstance().showInquiry(listener);
	}

	/** 챗봇 문의 페이지<br/>The chatbot inquiry page, posted the game's additionalInfo */
	public static void showChatbotInquiry(String additionalInfo, SocialHive.ShowHiveDialogListener listener) {
		LoggerImpl.apiCalledLog(TAG, "additionalInfo = " + additionalInfo);
		AuthV4Impl.getInstance().showChatbotInquiry(additionalInfo, listener);
	}

	/** 약관<br/>The terms page */
	public static void showTerms(Auth.AuthShowTermsListener listener) {
		LoggerImpl.apiCalledLog(TAG, "showTerms");
		AuthV4Impl.getInstance().showTerms(listener);
	}

	/** 로그인한 플레이어, 없으면 null<br/>The signed-in player, or null */
	public static PlayerInfo getPlayerInfo() {
		return AuthV4Impl.getInstance().getPlayerInfo();
	}
}
