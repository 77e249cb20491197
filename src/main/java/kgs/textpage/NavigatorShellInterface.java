package kgs.textpage;

public interface NavigatorShellInterface {
	/**
	 * 検索処理のインターフェース
	 * 
	 * @param searchMode 0: 新しく検索	1: 逆向きに検索
	 * 					 2: 順向きに検索	3: 先頭から検索
	 */
	abstract public boolean OnSearchCommand(int searchMode);
	
	/**
	 * ch is a navigation key such as 's' or 'k', as NavigatorMenu sends.
	 */
	abstract public boolean OnNavigationCommand(Navigator nv, char ch);
}
