package kgs.textpage;

/**
 * Implementations return false for command numbers they do not handle.
 */
public interface TableShellInterface {
	//================================================================================================================
	//各コマンド毎に独自の処理を行う。
	//パラメータ：
	//	commandID:	コマンドの番号
	//戻り値:
	//	コマンド処理を行った場合はtrueを返す。
	//  実際のコマンド処理を行わなかった場合はfalseを返す。
	boolean	OnSearchCommand(int	commandID);
}
