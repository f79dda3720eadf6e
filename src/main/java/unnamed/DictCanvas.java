/*
 * Main menu canvas of a word lookup tool, plus the screens it switches between: a query form, a
 * result form, a history list, help, and a settings canvas for how many lookups are kept. A query
 * reads prefix-matching lines from a resource chosen by the query's first character, shows up to
 * ten of them, and records a query that had matches in the history array. History is a
 * fixed-length array filled from the front, oldest first; the constructor loads it from the record
 * store "history" and saveHistory writes it back when the MIDlet is destroyed. Every screen change
 * goes through DicMain.display, so the MIDlet must have started first.
 */
package unnamed;

import com.tordetix.dict.DicMain;

import java.io.DataInputStream;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

public class DictCanvas extends Canvas implements CommandListener{
	/**
	 * Capacity chosen in settings, 10 to 40; history is resized to it only when the settings are
	 * confirmed with OK.
	 */
	public int historyLimit;//存入历史记录的数量
	private Layout layout;
	private String[] menuItems = { "1 -  英  译  汉", "2 - 历史记录", "3 - 记录设置" };
	private static int selectedMenu = -1;
	private Image[] bookImages = new Image[4];//菜单中显示的图片
	public int bookIndex;
    private static Command exitCommand;
	private Command helpCommand;
	private Command helpBackCommand;
	private Command mainMenuCommand; 
	private Command resultBackCommand;
	private Command historyBackCommand;
	private Command queryCommand;//从历史记录查询
	private Command clearHistoryCommand;
	public String[] historyItems = null;//列表显示历史记录
	public Form helpForm = null;
	public Form resultForm = null;
	public List historyList = null;
	private QueryForm queryForm = null;
	public SettingsCanvas settingsCanvas = null;
	/**
	 * Past lookups with the oldest at index 0 and nulls after the last entry; code that counts
	 * entries stops at the first null, so entries must stay packed from index 0.
	 */
	public String[] history ;
	private StringBuffer resultBuffer = new StringBuffer();
	private StringBuffer historyBuffer = new StringBuffer();
	private RecordStore historyStore;
	private StringItem resultText = new StringItem(null,null);
	private StringItem historyText = new StringItem(null,null);
	private int sizeLimit = 100;
	private Image logo = null;

	
	public DictCanvas() {
		bookIndex = 0;
		// Capacity starts at 40 on every construction, so the settings choice does not carry over
		// between runs, although the saved entries do.
		historyLimit = 40;//预设记录条目
		history = new String[historyLimit];
		try {
		    bookImages[0] = Image.createImage("/images/book02.png");
			logo = Image.createImage("/images/logo.png");
		} catch (Exception e) {
		}
		// Must run after history is allocated, since loadHistory writes into it by index.
		loadHistory();
		exitCommand = new Command("退出", Command.BACK, 3);
		helpCommand = new Command("帮助", Command.OK, 1);
		this.helpBackCommand = new Command("返回", Command.BACK, 10);
		this.mainMenuCommand = new Command("主菜单", Command.OK, 12);
		this.resultBackCommand = new Command("返回", Command.BACK, 11);
		this.historyBackCommand = new Command("返回", Command.BACK, 21);
		this.queryCommand = new Command("查询", Command.OK, 22);
		this.clearHistoryCommand = new Command("清空历史记录", Command.ITEM, 23);
		this.addCommand(exitCommand);
		this.addCommand(helpCommand);
		this.setCommandListener(this);
		// Menu area inset 10 pixels on each side; SettingsCanvas rewrites the same fields from its
		// own size.
		this.layout = new Layout();
		this.getLayout(this).left = 10;
		this.getLayout(this).top = 10;
		this.getLayout(this).width = this.getWidth() - 20;
		this.getLayout(this).height = this.getHeight() - 20;
	}
	/**
	 * A missing store is not created here: the exception is printed and history stays all null.
	 * Past history.length records the index wraps to 0, so later records overwrite earlier slots.
	 * The enumeration's order is undefined, so records are read by id: saveHistory adds them oldest
	 * first to a new store, whose ids run 1, 2, 3….
	 */
	private void loadHistory() {
		RecordStore historyStore = null;
		try {
			historyStore = RecordStore.openRecordStore("history", false);
			RecordEnumeration re = historyStore.enumerateRecords(null, null, false);
			int enumIndex = 0;
			int recordId = 1;
			while( re.hasNextElement() && enumIndex < this.history.length ) {
				re.nextRecordId();
				this.history[enumIndex] = new String(historyStore.getRecord(recordId++));
				enumIndex++;
				if( enumIndex == this.history.length ) enumIndex = 0;
			}
			re.destroy();
		} catch( Exception e ) {
			e.printStackTrace();
		} finally {
			// historyStore is still null if opening failed; the resulting exception is ignored
			// here.
			try { historyStore.closeRecordStore(); } catch( Exception e ) { }
		}
	}
	/**
	 * Looks up queryStr, puts the matches into the shared result form and shows it; if anything
	 * matched, queryStr is added to history unless an entry equal to it, ignoring case and
	 * surrounding spaces, is already there.
	 */
	public void showQuery(String queryStr) {
		int issame = 0;
		int isfull = 1;
		int resultCount = 0;
		String rmLine = null;
		// Stays as the shown text when nothing matches.
		String data = "无此词条！";
		Hashtable lookupResult = lookupWords(queryStr);
		this.resultBuffer.delete( 0,this.resultBuffer.length() );
		// Key 12 exists only when searchResource stopped at ten matches: the matches take keys 2
		// to 11 and the marker takes 12. Removing it first lets the marker be appended after all
		// the matches instead of landing among them in hash order.
		if( lookupResult.containsKey(new Integer(12)) ) {
			rmLine = "......";
			lookupResult.remove(new Integer(12));
		}
		Enumeration re = lookupResult.elements();
		while (re.hasMoreElements()) {
			data = (String)re.nextElement();
			// Each line is inserted at the front, so the text lists the matches in the reverse of
			// the table's enumeration order.
			this.resultBuffer.insert( 0,"\n" );
			this.resultBuffer.insert(0,data);
			resultCount++;
		}
		if( rmLine != null ) this.resultBuffer.append(rmLine);
		if( resultCount != 0 ) {
			// One pass records both whether queryStr is already present and whether any slot is
			// still free.
			for( int i = 0; i < history.length; i++ ) {
				if( history[i] != null && history[i].trim().toLowerCase().equals(queryStr.trim().toLowerCase()) ) {	//查寻是否有重复记录，有则不再重复存入					
					issame = 1; 
				}
				if( history[i] == null ) {
					isfull = 0;
				}
			}
			if( isfull == 0 && issame == 0 ) {//历史记录未满，存入第一个空位
				for( int i = 0; i < history.length; i++ ) {
					if( history[i] == null ) {
						history[i] = queryStr;
						// Setting i to the last index ends the loop after the first free slot is
						// filled.
						i = history.length - 1;
					}
				}
			}
			// When every slot is used, each entry moves down one place, dropping the oldest at
			// index 0, and queryStr takes the last slot; with 10 slots holding a to j, adding k
			// leaves b to k.
			if( isfull == 1 && issame == 0 ) {
				for( int i = 0; i < history.length - 1; i++ ) {
					history[i] = history[i+1];
				}
				history[history.length-1] = queryStr;
			}
		} else {
			this.resultBuffer.append(data);
			this.resultBuffer.append("\n");
		}
		// The form is built once around resultText, so later queries only replace its text.
		resultText.setText(resultBuffer.toString());
		if (resultForm == null) {
			this.resultForm = new Form("查询列表");
			this.resultForm.append(resultText);
			this.resultForm.addCommand(mainMenuCommand);
			this.resultForm.addCommand(resultBackCommand);
			this.resultForm.setCommandListener(this);
		}
		DicMain.display.setCurrent(this.resultForm);
	}
	public static Layout getLayout(DictCanvas instance) {
		return instance.layout;
	}
	/**
	 * Handles commands from this canvas and from the result, help and history screens it builds,
	 * all of which use this object as their listener.
	 */
	public void commandAction(Command command, Displayable displayable) {//命令响应
		if( command == this.historyBackCommand) DicMain.display.setCurrent(this);
		if( command == this.queryCommand) {
			// List indices match history indices because historyItems copies history from index 0;
			// with an empty history the list shows one placeholder and history[0] is null, so
			// nothing happens.
			if( this.history[this.historyList.getSelectedIndex()] != null ) this.showQuery(this.history[this.historyList.getSelectedIndex()]);
		}
		if( command == this.clearHistoryCommand ) {
			// Only the in-memory array is cleared; the record store changes at the next
			// saveHistory.
			for( int i = 0; i < this.history.length; i++ ) {
				this.history[i] = null;
			}
			this.historyItems = null;
			DicMain.display.setCurrent(this);
		}
		if( command == this.resultBackCommand ) {
			if (this.queryForm == null) this.queryForm = new QueryForm();
			DicMain.display.setCurrent(this.queryForm);
		}
		if( command == this.mainMenuCommand ) DicMain.display.setCurrent(this);
		if( command == this.helpBackCommand ) DicMain.display.setCurrent(this);
		if (command == this.exitCommand) {
			// quit calls destroyApp, which saves history before the MIDlet ends.
			DicMain.quit();
		} else if (command == this.helpCommand) {
			if (this.helpForm == null) {
				this.helpForm = new Form("");
				this.helpForm.append("应用描述： \n开心字典提供了大学英语6级词汇的查询功能。\n\n使用方法：\n在主菜单界面按下数字键1进入查询界面，输入要查询单词的起始几个字母，再从[操作]菜单中选择[查询]即可查出所有符合条件的单词，并列出中文意思。\n在主菜单界面按下数字键2可以查看最近查询过的单词；按下数字键3可设置历史记录的保存条数。\n\n使用规则：\n在查询结果的最后如果有省略号[……]显示，表示查寻范围太大，请缩小范围继续查询。\n\n按键说明：\n1. 挂机键 - 退出开心字典 \n2. 数字键 - 1、2、3、4快速进入对应菜单选项\n3. 左、右软键 - 对应上方功能提示\n\n客服电话： 000-00000000\n客服E-mail： service@dictionary.example");
				this.helpForm.addCommand(helpBackCommand);
				this.helpForm.setCommandListener(this);
				DicMain.display.setCurrent(this.helpForm);
			} else {
				DicMain.display.setCurrent(this.helpForm);
			}
		}
	}

    public void keyPressed(int keyCode) {
		// Keys 1 to 3 map to menu entries 0 to 2 and other keys are ignored.
		int selected = keyCode - Canvas.KEY_NUM1;
		if( selected < 0 || selected >= this.menuItems.length ) return;
		switch( selected ) {
		case 0:
			if (this.queryForm == null) this.queryForm = new QueryForm();
			DicMain.display.setCurrent(this.queryForm);
			break;
		case 1:
			historyBuffer.delete( 0,this.historyBuffer.length() );
			// Setting index past the end stops the listing at the first null.
			for( int index = 0; index < this.history.length; index++ ) {
				if( this.history[index] == null ) {
					index = this.history.length;
				} else {
					historyBuffer.append((index+1) + " - " + this.history[index] + "\n");
				}
			}
			if( this.history[0] == null ) historyBuffer.append("历史记录为空！");
			historyText.setText(historyBuffer.toString());
			int historyIndex = 0;
			// historyIndex ends as the count of entries before the first null, e.g. 3 for a, b, c,
			// null.
			for( int index = 0; index < this.history.length; index++ ) {
				if( this.history[index] != null ) {
					historyIndex++;
				} else {
					index = this.history.length-1;
				}
			}
			this.historyItems = new String[historyIndex];
			System.arraycopy( this.history,0,this.historyItems,0,historyIndex );
			// An empty history shows one placeholder row instead.
			if( this.history[0] == null ){
				this.historyItems = new String[1];
				this.historyItems[0] = "历史记录为空！";
			}
			// The list is rebuilt on every visit so it shows the current history.
			this.historyList = new List("历史记录",List.IMPLICIT,historyItems,null);
			this.historyList.addCommand(this.historyBackCommand);
			this.historyList.addCommand(this.queryCommand);
			this.historyList.addCommand(this.clearHistoryCommand);
			this.historyList.setCommandListener(this);
			DicMain.display.setCurrent(this.historyList);
			break;
		case 2:
			// Created once; its highlighted row comes from historyLimit only at creation.
			if (this.settingsCanvas == null) this.settingsCanvas = new SettingsCanvas();
			DicMain.display.setCurrent(this.settingsCanvas);
			break;
		}
    }
	/**
	 * Draws the logo and book image near the top, then the three menu rows 20 pixels apart
	 * starting 20 pixels below layout.top (30, 50 and 70 for top 10); the row equal to
	 * selectedMenu is drawn white on black.
	 */
	public void paint(Graphics g) {
		g.setColor(16777215);//white
		g.fillRect(0, 0, this.getWidth(), this.getHeight());
		int y = this.layout.top + 20;
		g.drawImage(this.logo, this.getWidth()/2+10, this.layout.top-10, Graphics.TOP | Graphics.HCENTER);
		g.drawImage(this.bookImages[this.bookIndex], this.getWidth()/2-50, this.layout.top-10, Graphics.TOP | Graphics.HCENTER);
		for (int i = 0; i < this.menuItems.length; i++) {
			g.setColor(0);//black
			if (i == selectedMenu) {
				g.fillRect(this.layout.left, y, this.layout.width, 20);
				g.setColor(16777215);//white
			} 
			g.drawString(this.menuItems[i], this.layout.left + (this.layout.width / 2), y+3, Graphics.TOP | Graphics.HCENTER);
			y += 20;
		}
	}
	/**
	 * Deleting the store first makes the new store's record ids start at 1 in array order, which
	 * loadHistory relies on; null slots are skipped. Errors from opening or adding propagate, and
	 * DicMain.destroyApp ignores them.
	 */
	public void saveHistory() throws Exception {//保存历史记录
		try {
			RecordStore.deleteRecordStore("history");
		} catch( Exception e ) { }
		historyStore = RecordStore.openRecordStore("history",true);
		for( int index = 0; index < this.history.length; index++ ) {
			if( this.history[index] != null ) {
				historyStore.addRecord( history[index].getBytes(),0,history[index].getBytes().length );
			}
		}
		historyStore.closeRecordStore();
	}
	public Hashtable lookupWords(String queryString) {
		// The resource name is the query's first character plus ".png", so the query must not be
		// empty; QueryForm turns empty input into "1".
		String resource = "/" +queryString.substring(0,1) + ".png";
		return searchResource(queryString,resource);
	}
	/**
	 * Reads the resource as a sequence of modified UTF-8 strings and collects those starting with
	 * queryStr. hasEnd never becomes true, so the loop ends either at the tenth match or when
	 * readUTF throws, for example at the end of the stream; any exception, including a missing
	 * resource, returns the matches found so far.
	 */
	public Hashtable searchResource(String queryStr,String file) {
		boolean hasEnd = false;
		Hashtable result = new Hashtable();
		int resultKey = 1;
		DataInputStream input = null;
		try {
			input = new DataInputStream(getClass().getResourceAsStream(file));
			for (; !hasEnd;) {
				String line = input.readUTF();
				if( line.startsWith(queryStr) ) {
					// Keys start at 2 because resultKey is incremented before each put.
					resultKey++;
					hasEnd = false;
					result.put(new Integer(resultKey),line);
					// At the tenth match the marker goes in under key 12 and the search stops
					// early.
					if( result.size() >= 10 ) {
						resultKey++;
						result.put(new Integer(resultKey),"......");
						return result;
					}
				}
			}
		} catch (Exception ex) {
		} finally {
			// The stream is closed on every exit path, including the early return.
			try { input.close(); } catch( Exception e ) { }
		}
		return result;
	}
	/**
	 * Mutable rectangle that DictCanvas and SettingsCanvas both use when drawing their menus.
	 */
	class Layout {//菜单坐标
		public int left = 0;
		public int width = 0;
		public int top = 0;
		public int height = 0;
	}
	/**
	 * Lets the user pick 10, 20, 30 or 40 kept lookups; the choice goes straight into
	 * historyLimit, and history is resized to it when OK is pressed.
	 */
	class SettingsCanvas extends Canvas implements CommandListener {//输入历史记录条数
		private Command okCommand = new Command("确定", Command.OK, 1);
		private Command backCommand = new Command("返回", Command.BACK, 2);
		private String[] options = { "1 - 10条", "2 - 20条", "3 - 30条", "4 - 40条" };
		private int selected = -1;
		private int recordCount = 0;
		public SettingsCanvas() {
			this.addCommand(okCommand);
			this.addCommand(backCommand);
			this.setCommandListener(this);
			// Overwrites the shared layout with this canvas's size, which the menu canvas then
			// draws with too.
			getLayout(DictCanvas.this).left = 10;
			getLayout(DictCanvas.this).top = 10;
			getLayout(DictCanvas.this).width = this.getWidth() - 20;
			getLayout(DictCanvas.this).height = this.getHeight() - 20;
			// Maps a limit to its row, e.g. 40 to row 3.
			this.selected = historyLimit/10 - 1;
		}
		public void commandAction(Command command, Displayable displayable) {
			if( command == okCommand ) {
				// When shrinking, the newest entries are kept: with 25 entries and a new limit of
				// 20, copying starts at index 5.
				if( historyLimit < history.length ) {
					String[] tmpArray = new String[historyLimit];
					recordCount = 0;
					for( int index = 0; index < history.length; index++ ) {
						if( history[index] != null ) {
							recordCount++;
						} else {
							// Counting stops at the first null.
							index = history.length - 1;
						}
					}
					// With fewer entries than the new length, the first historyLimit slots are
					// copied with their trailing nulls, e.g. 8 entries into 10 slots.
					if( recordCount <= tmpArray.length-1 ) {
						System.arraycopy( history,0,tmpArray,0,tmpArray.length );
					} else if( recordCount > tmpArray.length-1 ) {
						System.arraycopy( history,recordCount-tmpArray.length,tmpArray,0,tmpArray.length );
					}
					 history = tmpArray;
				} else {
					// Growing, or keeping the same size, copies every slot to the same index and
					// pads the rest with nulls.
					String[] tmpArray = new String[historyLimit];
					System.arraycopy( history,0,tmpArray,0,history.length );
					history = tmpArray;
				}
				DicMain.display.setCurrent(DictCanvas.this);
			} else if( command == backCommand ) DicMain.display.setCurrent(DictCanvas.this);
		}

		public void keyPressed(int keyCode) {
			// Keys '1' to '4' pick 10 to 40 entries. historyLimit changes at once; the array
			// follows only on OK.
			if( !(keyCode <= Canvas.KEY_NUM0 || keyCode >= Canvas.KEY_NUM5) ) {
				this.selected = keyCode - Canvas.KEY_NUM1;
				historyLimit = (keyCode - Canvas.KEY_NUM0) * 10;
			}
			// Codes -2 and -1 step the selection forward and back, wrapping between rows 0 and 3,
			// and set historyLimit to match.
			if (keyCode == -2) {
				selected++;
				if (selected == 4) selected = 0;
				historyLimit = (selected+1) * 10;
			}
			if (keyCode == -1) {
				--selected;
				if (selected == -1) selected = 3;
				historyLimit = (selected+1) * 10;
			}
			this.repaint();
			// serviceRepaints draws the new selection before the key handler returns.
			this.serviceRepaints();
		}
		public void paint(Graphics g) {
			g.setColor(16777215);//white
			g.fillRect(0, 0, this.getWidth(), this.getHeight());
			// Rows are 20 pixels high but placed 18 apart, so each bar covers the bottom 2 pixels
			// of the one above it; the title sits above the line at y 20.
			int y = 20;
			for (int i = 0; i < this.options.length; i++) {
				if (i == selected) {
					g.setColor(0);//black
					g.fillRect(getLayout(DictCanvas.this).left, y, getLayout(DictCanvas.this).width, 20);
					g.setColor(16777215);//white
				} else {
					g.setColor(16777215);//white
					g.fillRect(getLayout(DictCanvas.this).left, y, getLayout(DictCanvas.this).width, 20);
					g.setColor(0);
				}
				g.drawString(options[i], getLayout(DictCanvas.this).left + (getLayout(DictCanvas.this).width / 2), y + 2, Graphics.TOP | Graphics.HCENTER);
				y = y + 18;
			}
			g.setColor(0);
			g.drawString("历史记录保存条数", getLayout(DictCanvas.this).left-10, 2, Graphics.TOP | Graphics.LEFT);
			g.drawLine(getLayout(DictCanvas.this).left-10, 20, getLayout(DictCanvas.this).width + 20, 20);
		}
	}
/**
 * Text entry screen: the query command runs showQuery on the lowercased input, and Back returns to
 * the menu.
 */
class QueryForm extends Form implements CommandListener {//查询
		private Command queryCommand;
		private Command backCommand;
		private TextField inputField;

		public QueryForm() {
			super("输入查询词汇");
			queryCommand = new Command("查询", Command.OK, 2);
			backCommand = new Command("返回", Command.BACK, 1);
			// Up to 20 characters of any kind.
			inputField = new TextField("", "", 20, TextField.ANY);
			this.append("输入查询单词：");
			this.addCommand(queryCommand);
			this.addCommand(backCommand);
			this.setCommandListener(this);
			this.append(inputField);
		}

		public void commandAction(Command cmd, Displayable displayable) {
			if (cmd == queryCommand) {
				String queryString = inputField.getString();
				// Empty input becomes "1" so lookupWords always has a first character to use.
				if( queryString.equals("") ) queryString = "1";
				showQuery(queryString.toLowerCase());
			} else if (cmd == backCommand) {
				DicMain.display.setCurrent(DictCanvas.this);
			}
		}
	}
}
