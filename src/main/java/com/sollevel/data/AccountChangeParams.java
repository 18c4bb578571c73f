package com.sollevel.data;

/*
 * Class containing the information about the way account information was changed,
 * Viz. settings, dialog prompt or notification.
 */
public class AccountChangeParams{

	/**
	 * All flags start false; DialogPromptMode stays null until the caller sets it.
	 */
	public boolean UsernameChanged = false;
	public boolean PasswordChanged = false;
	public boolean DomainChanged = false;
	public boolean PrefixChanged = false;
	public boolean UserNameSet = false;
	public boolean PasswordSet = false;
	public boolean ATPresentinDomain = false;
	public boolean SavePwdAllowed = false;
	public boolean AccountInfoChanged = false;
	public EnumAccountChangeMode DialogPromptMode;

	public enum EnumAccountChangeMode{
		SETTINGS,
		DIALOG_PROMPT,
		NOTIFICATION
	}
}
