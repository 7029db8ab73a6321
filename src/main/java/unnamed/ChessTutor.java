/*
 * Browses chess games in an applet, or a stand-alone window started by main, from either a catalog
 * file or a PGN database, and opens the selected game in a board window or a game score window.
 * Slow work is deferred through TimerThread callbacks: init starts initThread, and TimerElapsed
 * matches the firing timer by identity to run initApplication, StartPGNLoad, executeFilterFn,
 * initResImage, checkMemory or updatePGNDatabase. A PGN load goes PGNLoad, then loadThread, then
 * StartPGNLoad, which opens or decompresses the stream. parsePGN then splits it into per-game byte
 * arrays in temp_games plus an in-memory catalog in temp_catalog, and initGames lists that catalog
 * in game_list. temp_catalog being null marks plain catalog mode, where games are read from their
 * own files; otherwise catalog index i and temp_games index i name the same game. The halt flag,
 * set by the stop button, is polled by the long loops and cleared by enableStop.
 */
package unnamed;

import java.applet.Applet;
import java.awt.Choice;
import java.awt.Color;
import java.awt.Event;
import java.awt.FileDialog;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Label;
import java.awt.List;
import java.awt.Panel;
import java.awt.TextArea;
import java.awt.Window;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Date;
import java.util.Vector;

import lib.gui.BmpButton;
import lib.gui.BoardFrame;
import lib.gui.ButtonNotifier;
import lib.gui.ButtonPanel;
import lib.gui.Constrain;
import lib.gui.FilterData;
import lib.gui.FilterFrame;
import lib.gui.FilterNotifier;
import lib.gui.GameScoreFrame;
import lib.gui.MainFrame;
import lib.util.ChessmanImage;
import lib.util.GamesCatalog;
import lib.util.ImageLoader;
import lib.util.MoveList;
import lib.util.PGNData;
import lib.util.PGNfile;
import lib.util.TimerNotifier;
import lib.util.TimerThread;
import lib.util.URLStats;

/**
 * Implements the three notifier interfaces so that timer, filter and button callbacks all come
 * back to this one object.
 */
public class ChessTutor extends Applet
	implements TimerNotifier, FilterNotifier, ButtonNotifier {
	Label status, db_name;
	Choice pgn_list;
	List game_list;
	TextArea log_text;
	/**
	 * Last text appended to the log, so a message repeated back to back is logged only once.
	 */
	String last_text="";
	MainFrame mainFrame;
	/**
	 * halt is set by the stop button and cleared by enableStop; update_boards is set by
	 * refreshPGNDatabase and cleared by updateOpenBoards once the reload has pushed the new data
	 * into open boards.
	 */
	boolean stand_alone, halt, update_boards;
	GamesCatalog catalog;
	static ImageLoader img_loader;
	static ChessmanImage image_cache;
	String title="ChessTutor(TM) 2.7.1";
	String version=title + ", by Jordan Blake";
	/**
	 * Last status message, which setHint restores when a button hint is hidden.
	 */
	String default_msg;
	/**
	 * Non-null only after a PGN parse; initGames then reads the catalog from these bytes, and
	 * filtering and loading take game data from temp_games instead of from files.
	 */
	ByteArrayInputStream temp_catalog;
	Vector temp_games=new Vector(10,10);
	/**
	 * Set only after a successful uncompressed load; downloadPGN opens it and does nothing while
	 * it is null.
	 */
	URL db_URL;
	/**
	 * Snapshot of the database URL taken at load time; updatePGNDatabase compares it with a fresh
	 * snapshot to detect a changed database.
	 */
	URLStats urlStats;
	/**
	 * Static, so filter criteria entered in FilterFrame survive between filter runs.
	 */
	static FilterData filter_data=new FilterData();

	ButtonPanel button_bar;
	/**
	 * Command ids passed to ButtonPanel; the same values come back through buttonPressed and
	 * setHint.
	 */
	final static int BTN_LOADPGN=101,
			BTN_FILTER=102,
			BTN_GAMESCORE=103,
			BTN_STOP=198,
			BTN_HELP=199,
			BTN_SAVEPGN=104,
			BTN_REFRESH=105;

       	/**
       	 * Interval for live database checks, clamped by init; 0 turns live checking and board
       	 * tracking off.
       	 */
       	protected int live_check;
       	boolean first_started;
	/**
	 * Open BoardFrames, recorded only when live_check is nonzero, so updateOpenBoards can refresh
	 * them after a reload.
	 */
	protected Vector boards = new Vector(4,4);

	/**
	 * TimerElapsed tells these apart only by reference; the one-shot timers are set to null after
	 * they fire, while memoryThread and liveCheckThread keep firing.
	 */
	protected TimerThread
			initThread,
			filterThread,
			loadThread,
			resourceThread,
			memoryThread,
			liveCheckThread;

        protected int last_hint;

	/**
	 * loadURLPGN only queues the load on loadThread, so both lists are enabled again before any
	 * data is read.
	 */
	protected void loadSelectedPGN() {
		String url = pgn_list.getSelectedItem();
		try {
			pgn_list.disable();
		}
		catch (Exception e) {}
		game_list.disable();
		if (url != null) loadURLPGN(url);
		try {
			pgn_list.enable();
		}
		catch (Exception e) {}
		game_list.enable();
	}

	/**
	 * Runs on each liveCheckThread tick. A live_reload parameter starting with "1" forces a reload
	 * every tick; otherwise a nonzero compareTo between the stored and a fresh URLStats means the
	 * database changed.
	 */
	protected synchronized void updatePGNDatabase() {
		URLStats curr = new URLStats(urlStats.db_URL);
		Date date = new Date();
		String live_reload = getParameter("live_reload");
		if (live_reload!=null && live_reload.indexOf("1")==0) {
			refreshPGNDatabase();
		}
		else if (urlStats.compareTo(curr)!=0)
			refreshPGNDatabase();
		else
			showStatus("Live PGN database is up to date" + " (" + date.toLocaleString() + ").");
	}


	void clearGamesList() {
		int itemCount = game_list.countItems();
		// Always deletes row 0, because each deletion shifts the remaining rows up.
		for (int i=0;i<itemCount;i++) game_list.delItem(0);
	}

	public boolean isStandAlone() {
		return stand_alone;
	}



	/**
	 * Runs from the loadThread callback and reads its URL, catalog prefix and directory from the
	 * LoadData attached to that timer, so loadThread must still be set when this starts.
	 */
	public synchronized void StartPGNLoad() {
		loadThread.TurnOff();
		LoadData ldata = (LoadData)loadThread.getData();
		if (!stand_alone)
			button_bar.getButton(BTN_SAVEPGN).Enabled(false);
		URL url = ldata.url;
		// Switching to a different database closes tracked boards, because their board numbers
		// index games of the old temp_games.
		if (live_check!=0 && urlStats!=null && !urlStats.isSameURL(url))
			closeAllBoards();
		String active_catalog = ldata.prefix;
		String acurl_or_file = ldata.dir;

		// Cleared before loading, so a failed or compressed load leaves nothing to download.
		db_URL = null;

		showStatus("Performing PGN Database Load(2): " + url.getFile() + "...");
		db_name.setText("");
		try {
			// A ".pgz" or ".PGZ" in the file part selects decompression, as isPGNFile accepts both.
			boolean compress=url.getFile().indexOf(".pgz")!=-1 || url.getFile().indexOf(".PGZ")!=-1;
			DataInputStream ins = null;
			if (compress) {
				ins = PGNDecompress(url);
			}
			else {
				URLConnection urlc = url.openConnection();
				// We never want caching
				urlc.setDefaultUseCaches(false);
				urlc.setUseCaches(false);
				ins = new DataInputStream(urlc.getInputStream());
			}
			// PGNDecompress returns null when stopped or on error, having already reported the
			// reason.
			if (ins==null) {
				showStatus("PGN Database load failed");
				return;
			}
			System.out.println("pre-parse");
			// parsePGN returns false when stopped or on an exception, and then the game list is
			// not rebuilt.
			if (parsePGN(ins,active_catalog,acurl_or_file)) {
				System.out.println("post-parse");
				// With temp_catalog now set, initGames reads the in-memory catalog and uses the
				// URL argument only for its null check.
				initGames("", true);
				// live reloads only for uncompressed databases
				if (!compress) {
					db_URL = url;
					urlStats = new URLStats(url);
					if (!stand_alone)
						button_bar.getButton(BTN_SAVEPGN).Enabled(true);
					if (live_check!=0) {
						// The previous live timer is turned off first, so that only one live check
						// keeps running.
						if (liveCheckThread!=null)
							liveCheckThread.TurnOff();
						liveCheckThread = new TimerThread( this, live_check*1000, 301);
					}
				}
				// update status
				db_name.setText("Database: " + url.getFile());
			}
			// enable game list
			game_list.enable();

			ins.close();

			// update open boards
			if (update_boards) updateOpenBoards();
		}
		catch (Exception e) {
			showStatus("PGN Database Load failed: " + e.toString());
		}

	}

	public void setMainFrame(MainFrame mf) {
		mainFrame = mf;

	}

	public ImageLoader getImageLoader() {
		return img_loader;
	}

	/**
	 * Stand-alone mode gets a load button, applet mode a download button. The game-score button is
	 * a switch starting off; loadGame reads it to choose between a game score window and a board.
	 */
	protected void initButtons() {
		button_bar = new ButtonPanel(this, this, stand_alone, img_loader);
		if (stand_alone)
			button_bar.addButton( BTN_LOADPGN, "res/loadpgn.gif");
		else
			button_bar.addButton( BTN_SAVEPGN, "res/savepgn.gif");
		button_bar.addButton( BTN_REFRESH, "res/refresh.gif");
		button_bar.addButton( BTN_FILTER, "res/filter.gif");
		button_bar.addButton( BTN_GAMESCORE, "res/gamescre.gif");
		button_bar.addButton( BTN_STOP, "res/stop.gif");
		button_bar.addButton( BTN_HELP, "res/help.gif");
		BmpButton btn = button_bar.getButton( BTN_GAMESCORE );
		if (btn!=null) {
			btn.SetSwitch(true);
			btn.SetOn(false);
		}
		btn = button_bar.getButton( BTN_HELP );
		// With no help_file parameter the help button stays disabled.
		if (getHelpFile().length()==0) btn.Enabled(false);
	}




	/**
	 * Resolves the catalog name against the document base.
	 */
	protected void initGames( String acurl_or_file ) {
		initGames(acurl_or_file, false);
	}

	/**
	 * update_list true means acurl_or_file is an absolute URL. A null argument leaves the list
	 * cleared and disabled.
	 */
	protected void initGames( String acurl_or_file, boolean update_list ) {
		System.out.println("initGames()"); 

		game_list.disable();
		this.clearGamesList();
		if (acurl_or_file==null) return;
		URL url = null;
		try {
			if (temp_catalog==null) {
				if (!update_list)
					url = new URL(getDocumentBase(), acurl_or_file);
				else
					url = new URL(acurl_or_file);
				showStatus("Loading catalog file: " + url.getFile() + "...");
				catalog = new GamesCatalog(url);
			}
			else {

				DataInputStream ins = new DataInputStream( temp_catalog );
				catalog = new GamesCatalog(ins);
			}
			showStatus("");
		}
		catch (Exception e) {
			if (url!=null)
					showStatus("Unable to open catalog: " + url.getFile());
			else
					showStatus("Unable to open catalog: " + e.toString());
			return;
		}

		String select_str = getParameter("select");
		// The select entry takes row 0, shifting every game down one row; loadGame therefore maps
		// rows back to games through the "(n)" label, not the row position.
		if (select_str!=null) game_list.addItem(select_str);

		System.out.println("Adding "+catalog.getCount()+" items"); 
		for (int g=0;g<catalog.getCount(); g++) {
			String name = catalog.getName(g);

			// Entries with a null name are skipped, another reason row numbers can differ from
			// catalog indexes.
			if (name!=null)
				game_list.addItem( "(" + (g+1) + ") " + name);
		}
		game_list.enable();
		game_list.select(0);
		game_list.makeVisible(0);
		if (temp_catalog==null)
			showStatus("Loaded " + catalog.getCount() + " catalog entries");
		else
			showStatus("Loaded " + catalog.getCount() + " PGN database games");
	}

	/**
	 * Returns the text between the first quote and the next one, for example [Event "Open"] gives
	 * Open; a line without a quote gives "".
	 */
	protected String getHeaderData(String str) {
		String data="";
		int index = str.indexOf('"');
		int end = 0;
		if (index != -1) {
			end = str.indexOf('"', index+1);
			if (end==-1) end = str.length()-1;
			data = new String(str.toCharArray(),index+1,end-index-1);
		}
		return data;
	}

	/**
	 * Creates the stand-alone instance; with no arguments MainFrame is given "ct.ini", otherwise
	 * the command-line arguments.
	 */
	public static void main( String [] argv ) {
		ChessTutor ctutor = new ChessTutor( true );
		MainFrame fr;
		if (argv.length==0)
			fr = new MainFrame( ctutor, "ct.ini", 600,300);
		else
			fr = new MainFrame( ctutor, argv, 600, 300);
		fr.setTitle( ctutor.getTitle() );
		ctutor.setMainFrame( fr );
	}

	public String getTitle() {
		return this.title;
	}

	public String getHelpFile() {
		// Empty when the parameter is missing, which showHelp and initButtons treat as no help.
		String str = getParameter("help_file");
		if (str==null) str = "";
		return str;
	}

	boolean isPGNFile(String url) {
		return (isPGNFile( "", url ));
	}

	/**
	 * True when the catalog name contains "PGN" or the URL contains one of the four extensions
	 * anywhere, so "games.pgn.txt" counts but ".Pgn" does not.
	 */
	boolean isPGNFile( String catalog_name, String url ) {
		boolean result = (catalog_name.indexOf("PGN")!=-1);
		result = result ||
					(url.indexOf(".pgn")!=-1 ||
					url.indexOf(".PGN")!=-1 ||
					url.indexOf(".pgz")!=-1 ||
					url.indexOf(".PGZ")!=-1	);

		return result;
	}

	/**
	 * Loads chessman images on first use. If the cache is missing or invalid the game list is
	 * disabled, and an invalid cache is dropped to null, so loadGame returns early from then on.
	 */
	protected void initImages() {
		if (image_cache!=null && !image_cache.isLoaded())
			image_cache.initImages();
		if (image_cache==null) {
			status.setText("Image cache failed: General Error");
			game_list.disable();
		}
		else if (!image_cache.isValid()) {
			game_list.disable();
			status.setText("Image cache failed: " + image_cache.getException());
			image_cache = null;
		}
	}

	/**
	 * Writes the message to the status label, the optional log and the browser status line, and
	 * keeps it as default_msg for setHint.
	 */
	public void showStatus( String msg ) {
		if (stand_alone)
			System.out.println(msg);
		default_msg = msg;
		status.setText(msg);
		if (log_text!=null && !msg.equals(last_text))
			log_text.appendText("\n" + (last_text = msg));
		super.showStatus(msg);
	}


	/**
	 * Stops the live timer. A successful uncompressed reload starts a new one. update_boards makes
	 * the reload push the new game data into open boards. Only an uncompressed database, which has
	 * urlStats, is refreshed.
	 */
	protected synchronized void refreshPGNDatabase() {
		// Without urlStats there is nothing to refresh, because only uncompressed loads record it.
		if (urlStats==null) return;
		if (liveCheckThread!=null)
			liveCheckThread.TurnOff();
		liveCheckThread = null;
		showStatus("Live PGN database is out of date. Refreshing database...");
		update_boards = true;
		PGNLoad( urlStats.db_URL, "tmp", "temp" );
	}



	/**
	 * Preloads the board control images after startup so that the first board opens without
	 * fetching them.
	 */
	protected void initResImage() {
		img_loader.getImage( "res/reset.gif");
		img_loader.getImage( "res/goback.gif");
		img_loader.getImage("res/playnext.gif");
		img_loader.getImage("res/playall.gif");
		img_loader.getImage("res/stop.gif");
	}





	/**
	 * Works only with a MainFrame, so only in stand-alone mode. Unlike loadURLPGN it applies no
	 * extension check.
	 */
	protected void loadPGN() {
		if (mainFrame==null) return;
		FileDialog fd = new FileDialog( mainFrame, "Open Catalog file",
				FileDialog.LOAD );
		fd.show();
		if (fd.getFile()==null || fd.getFile().length()==0) return;
		String url = "file:///" + fd.getDirectory() + fd.getFile();
		PGNLoad( url, "tmp", "temp" );
	}



	public void loadURLPGN( String url ) {
		if (!isPGNFile(url)) {
			showStatus("Error: The specified URL is not a PGN database");
			return;
		}
		try {
			PGNLoad( new URL(url), "tmp", "temp");
		}
		catch (Exception e) {
			showStatus("Bad URL: " + e.toString());
		}
	}


	/**
	 * Each tracked board's number is its catalog index, used to fetch the reloaded bytes from
	 * temp_games. An exception ends the pass, so later boards keep their old game.
	 */
	protected void updateOpenBoards() {
		try {
			game_list.select(0);
			update_boards = false;
			System.out.println("Updating all open boards...");
			for (int b=0;b<boards.size();b++) {
				PGNfile pgn = new PGNfile(null, null);
				BoardFrame bd = (BoardFrame)boards.elementAt(b);
				int gnum = bd.getBoardNumber();
				System.out.println("Updating board #" + gnum);
				PGNData pgdata = (PGNData)temp_games.elementAt(gnum);
				ByteArrayInputStream tmp = new ByteArrayInputStream(pgdata.getData());
				if (tmp!=null) {
					DataInputStream dins = new DataInputStream( tmp );
					pgn.setInput(dins);
					bd.updateGame( pgn, true );
				}
			}
		}
		catch (Exception e) {
			System.out.println("Board update(s) failed.");
		}
	}

	/**
	 * Runs from filterThread and rebuilds game_list with the entries that meet every non-empty
	 * criterion. Moves must match as a prefix; ECO, opening, variation and player are substring
	 * tests. When all criteria are empty no game is parsed and every named entry passes. Pressing
	 * stop ends the scan early with a partial list.
	 */
	public void executeFilterFn() {

		showStatus("Executing filter...");

		int read_cnt=0;
		enableStop(true);

		PGNfile filter_pgn = new PGNfile( filter_data.moves);
		MoveList fmoves = filter_pgn.getMoveList();
		showStatus( "Using " + fmoves.getMoveCount() + " moves" );
		// variation is not part of this test, and it is checked only together with a non-empty
		// opening.
		boolean skip_filter = fmoves.getMoveCount()==0 &&
									filter_data.eco.length()==0 &&
									filter_data.player.length()==0 &&
									filter_data.opening.length()==0;
		game_list.clear();
		game_list.disable();

		String select_str = getParameter("select");
		if (select_str!=null)
			game_list.addItem(select_str);

		for (int i=0;i<catalog.getCount() && !halt;i++) {
			String name = catalog.getName(i);
			if (name!=null) {
				boolean moves_ok = skip_filter;
				boolean eco_ok = skip_filter;
				boolean player_ok = skip_filter;
				boolean opening_ok = skip_filter;
				PGNfile pgn = new PGNfile( null,null );
				if (!skip_filter) {
					// a plain catalog file parses no games: each is read from its file
					if (temp_catalog==null)
						pgn = new PGNfile( getDocumentBase(), catalog.getFile(i) );
					else {
						PGNData pgdata = (PGNData)temp_games.elementAt(i);
						ByteArrayInputStream tmp = new ByteArrayInputStream(pgdata.getData());
						if (tmp==null) continue;
						DataInputStream dins = new DataInputStream( tmp );
						pgn.setInput(dins);
					}

					// check moves
					if (fmoves.getMoveCount()==0)
						moves_ok = true;
					else {
						MoveList pmoves = pgn.getMoveList();
						// A game shorter than the filter sequence fails. Otherwise its first N
						// moves must equal the filter's N moves one by one, so a two-move filter
						// matches every game with the same first two moves.
						if (pmoves.getMoveCount()>=fmoves.getMoveCount()) {
							moves_ok = true;
							for (int m=0;m<fmoves.getMoveCount()&&moves_ok;m++)
								moves_ok = fmoves.getMove(m).equals( pmoves.getMove(m) );
						}
					}
					// Check eco
					if (filter_data.eco.length()==0)
						eco_ok = true;
					else {
						eco_ok = pgn.gECO.indexOf( filter_data.eco )!=-1;
					}
					// Check opening
					if (filter_data.opening.length()==0)
						opening_ok = true;
					else {
						if (filter_data.variation.length()==0)
							opening_ok = pgn.gOpening.indexOf(filter_data.opening)!=-1;
						else
							opening_ok = (pgn.gOpening.indexOf(filter_data.opening)!=-1) &&
											(pgn.gVariation.indexOf(filter_data.variation)!=-1);
					}
					// check player
					if (filter_data.player.length()==0)
						player_ok = true;
					else
						player_ok = (pgn.white_player.indexOf(filter_data.player)!=-1) ||
									(pgn.black_player.indexOf(filter_data.player)!=-1);
					// Drops the parsed game before the next entry so that only one game is held at
					// a time.
					pgn.flush();
					pgn = null;
				}

				if (opening_ok && eco_ok && moves_ok && player_ok) {
					// The label keeps the catalog index i+1 even when earlier entries were
					// filtered out, so loadGame still finds the right game.
					game_list.addItem( "(" + (i+1) + ") " + name);
					read_cnt++;
				}
				showStatus( "Processed " + (i+1) + " of " + catalog.getCount());
			}

		}
		game_list.enable();
		game_list.select(0);
		game_list.makeVisible(0);
		enableStop(false);
		showStatus("Found " + read_cnt + " matching entries." );
		checkMemory();
	}

	/**
	 * Each one-shot timer is turned off before its work runs. loadThread is set to null only after
	 * StartPGNLoad, because that method reads its LoadData from the timer.
	 */
	public void TimerElapsed(TimerThread timer) {
		if (timer==initThread) {
			initThread.TurnOff();
			initThread = null;
			initApplication();
		}
		else if (timer==filterThread) {
			filterThread.TurnOff();
			executeFilterFn();
			filterThread = null;
		}
		else if (timer==loadThread) {
			loadThread.TurnOff();
			StartPGNLoad();
			loadThread = null;
		}
		else if (timer == resourceThread) {
			resourceThread.TurnOff();
			initResImage();
			resourceThread = null;
		}
		else if (timer == memoryThread) {
			checkMemory();
		}
		else if (timer == liveCheckThread) {
			updatePGNDatabase();
		}
	}

	/**
	 * Splits a PGN stream into games. Lines before a tag are skipped, tag lines are collected,
	 * then movetext is copied until a line of at most one character. Each game's bytes go to
	 * temp_games, and a "label=dir/name" line goes to the in-memory catalog. With prefix "tmp",
	 * dir "temp" and count 7, the line ends "=temp/tmp00007.pgn"; count 42 gives tmp00042.pgn and
	 * 150 gives tmp00150.pgn.
	 */
	boolean parsePGN( DataInputStream pgn, String catalog_name, String acurl_or_file ) {
		int count=1;
		String base_name="",label="",name;
		try {
			String site="",	round="",opening="",variation="";
			String eco = "", white="", black="", date="";
			String event = "", str = "";
			temp_games.removeAllElements();
			temp_catalog = null;
			System.out.println( "Creating memory catalog file..."); 
			ByteArrayOutputStream bos =
				new ByteArrayOutputStream(256);
			DataOutputStream catalog;
			catalog = new DataOutputStream( bos );
			enableStop(true);

			while ( !halt && (str=pgn.readLine())!=null) {
				while ((str.indexOf("[")==-1) &&
								((str=pgn.readLine())!=null)) ;
				event = site = round = "";
				eco = opening = variation = white = black = date = "";
				if (count<10) {
					base_name = catalog_name+"0000"+(count);
				}
				else if (count<100) {
					base_name = catalog_name+"000"+(count);
				}
				else {
					base_name = catalog_name+"00"+(count);
				}
				name = base_name+".pgn";
				ByteArrayOutputStream bos2 =
					new ByteArrayOutputStream(256);
				DataOutputStream game = new DataOutputStream( bos2 );
				boolean data = false;
				while (str!=null && str.indexOf("[")!=-1) {

					data = true;

					// Tags are matched by substring in this order. The trailing spaces in "White
					// ", "Black " and the rest keep tags such as WhiteElo from matching.
					if (str.indexOf("Event")!=-1) event = getHeaderData(str);
					else if (str.indexOf("Site")!=-1) site = getHeaderData(str);
					else if (str.indexOf("Date")!=-1) date = getHeaderData(str);
					else if (str.indexOf("Round")!=-1) round = getHeaderData(str);
					else if (str.indexOf("White ")!=-1) white = getHeaderData(str);
					else if (str.indexOf("Black ")!=-1) black = getHeaderData(str);
					else if (str.indexOf("ECO ")!=-1) eco = getHeaderData(str);
					else if (str.indexOf("Opening ")!=-1) opening = getHeaderData(str);
					else if (str.indexOf("Variation ")!=-1) variation = getHeaderData(str);
					game.writeBytes( str + "\n");
					str = pgn.readLine();
				}

				// data stays false only when the stream ended before another tag, so the empty
				// entry this can add comes after the last game and catalog indexes still line up
				// with temp_games.
				if (data) {
					count++;

					// output header and body
					if (white.length()>0)
						label = white + " vs. " + black;
					else
						label = "";

					// Unknown parts are left out of the label. White "A", black "B", site "X",
					// round "3", ECO "B20" and an unknown date give "A vs. B, X [Rd. 3]  [ECO:
					// B20]".
					if (date.indexOf("????")==-1 && date.length()>0)
						label += ", " + date;
					if (site.indexOf("?")==-1 && site.length()>0)
						label += ", " + site;
					if (round.indexOf("?")==-1 && round.length()>0)
						label += " [Rd. " + round+"] ";
					if (eco.length()>0) {
						// With no players and no site, the label becomes the opening plus its
						// variation, for example "Sicilian: Najdorf [ECO: B90]".
						if (white.length()==0 && black.length()==0 && site.length()==0) {
							if (opening.length()>0 && opening.indexOf("?")==-1) label = opening;
							if (variation.length()>0 && variation.indexOf("?")==-1) label += ": " + variation;
						}
						label += " [ECO: " + eco + "]";
					}

					catalog.writeBytes( label + "=" + acurl_or_file +
							"/" + name + "\n" );
					game.writeBytes("\n");
					// Copying stops at an empty or one-character line, which ends the movetext of
					// this game.
					while ((str=pgn.readLine())!=null && (str.length()>1))
						game.writeBytes(str+"\n");
				}
				game.close();
				PGNData pgdata = new PGNData(bos2.toByteArray());
				temp_games.addElement( pgdata );
				// give some feedback to the user.
				status.setText("" + (count-1) + " PGN entries processed...");

			}
			catalog.close();
			// Stopping still builds temp_catalog from the games parsed so far, but the false
			// result keeps StartPGNLoad from listing them.
			boolean succ = !halt;
			enableStop(false);
			temp_catalog = new ByteArrayInputStream(bos.toByteArray());
			return succ;
		}
		catch (Exception e) {
			enableStop(false);
			status.setText("<count = " + (count) + ">" + e.toString());
			return false;
		}
	}
	protected void closeAllBoards() {
		for (int b=0;b<boards.size();b++) {
			Frame fr = (Frame)boards.elementAt(b);
			fr.dispose();
		}
		boards.removeAllElements();
	}
	/**
	 * Removes the closed frame so updateOpenBoards no longer tries to refresh it.
	 */
	public void closingBoard(BoardFrame bd) {
		boards.removeElement(bd);
	}
	public void showHelp() {
		try {
			String hfile = getHelpFile();
			int len = hfile.length();
			if (len<=0) return;
			// help_file must be an absolute URL; any failure is ignored and no window opens.
			URL url = new URL( hfile );
			getAppletContext().showDocument( url, "_blank" );
		}
		catch (Exception e) {}
	}

	/**
	 * Runs once from initThread after init has built the components. A PGN catalog parameter
	 * starts a PGN load; anything else is read as a catalog file. The resource and memory timers
	 * start even when loading failed.
	 */
	protected void initApplication() {
		try {

			initImages();

			String catalog = getParameter("catalog");
			if (isPGNFile(catalog)) {

				if (stand_alone) {
					URL url = new URL(getDocumentBase(), catalog);
					catalog = "file://" + url.getFile();
				}
				PGNLoad(catalog , "tmp", "temp");
			}
			else {

				initGames(catalog);
			}
		}
		catch (Exception e) {
			showStatus("Unable to open catalog: " + e.toString());
		}
		resourceThread = new TimerThread( this, 10, 103);
		memoryThread = new TimerThread( this, 30000, 104);
	}



	protected void filterDB() {
		FilterFrame ff = new FilterFrame( this, filter_data);
		ff.show();
	}

	public void paint(Graphics g ) {
		g.setColor(Color.black);
		g.drawRect(0,0, bounds().width-1, bounds().height-1);
		g.setColor(Color.lightGray);
		g.draw3DRect(1,1, bounds().width-3, bounds().height-3, true);
	}

	/**
	 * Defers the scan to filterThread so the caller returns before the scan starts.
	 */
	public void executeFilter() {
		checkMemory();
		filterThread = new TimerThread( this, 2, 101);
	}


	protected void enableStop( boolean state ) {
		BmpButton btn = button_bar.getButton( BTN_STOP );
		btn.Enabled(state);
		// Clearing halt here means every long operation starts and ends with halt false, so a stop
		// pressed between operations has no effect.
		halt = false;
	}


	/**
	 * Opens the selected row, either as a game score when that switch is on or as a board.
	 */
	protected void loadGame() {
		initImages();
		if (image_cache==null) return;
		int gindx = game_list.getSelectedIndex();
		if (gindx < 0) return;
		checkMemory();
		System.out.println( " Loading game window " );
		// The select entry in row 0 opens no catalog game. Only stand-alone mode opens an empty board
		// from it. Without a select entry, row 0 is the first game.
		if (gindx == 0 && getParameter("select")!=null) {
			if (stand_alone)
				new BoardFrame( "Untitled",this,"",null,true,image_cache, img_loader).show();
			return;
		}
		String gname = game_list.getItem(gindx);
		// Recovers the catalog index from the row label: "(12) A vs. B" gives "12", so index 11.
		int end = gname.indexOf(')');
		String game_num = new String( gname.toCharArray(), 1, end-1);
		gindx = new Integer(game_num).intValue();
		gindx--;
		String fname = catalog.getFile(gindx);
		PGNData pgdata=null;
		if (fname==null) return;
		Window frame = null;
		DataInputStream ins = null;
		try {
			// In plain catalog mode temp_games holds no entry for this index, so this throws and
			// pgdata stays null.
			pgdata = (PGNData)temp_games.elementAt(gindx);
		}
		catch (Exception e) {
			System.out.println( e.toString());
			// a plain catalog file parses no games: its games are read from their files
			if (temp_catalog!=null) return;
		}

		BmpButton btn = button_bar.getButton( BTN_GAMESCORE );
		if (btn==null) return;
		try {
						if (btn.GetOn()) {
							// a plain catalog file's game is shown from its file
							if (pgdata==null) {
								InputStream fin = new URL(getDocumentBase(), fname).openStream();
								ByteArrayOutputStream fdata = new ByteArrayOutputStream();
								byte [] buff = new byte[4096];
								for (int n; (n=fin.read(buff))!=-1; ) fdata.write(buff,0,n);
								fin.close();
								pgdata = new PGNData( fdata.toByteArray() );
							}
							frame = new GameScoreFrame( catalog.getName(gindx), pgdata.getData());
						}
						else {
							boolean isPGN = false;
							// In PGN mode the board reads the stored bytes; otherwise the board
							// gets only the file name, with PGN format decided by isPGNFile.
							if (temp_catalog!=null) {
								ByteArrayInputStream tmp = new ByteArrayInputStream(pgdata.getData());
								if (tmp!=null) ins = new DataInputStream( tmp );
								isPGN = true;
							}
							else {
								isPGN = isPGNFile( catalog.getName(gindx), catalog.getFile(gindx) );
							}

							try {
								String game_name = catalog.getName( gindx );
								String game_file = catalog.getFile( gindx );
								frame = new BoardFrame( game_name, this, game_file,ins,isPGN,image_cache, img_loader);
								((BoardFrame)frame).setBoardNumber(gindx);
								// Boards are tracked and moved to their last ply only when live
								// checks are on, so after a reload they show the newest position.
								if (live_check!=0) {
								System.out.println("Live Check = " + live_check );
									boards.addElement(frame);
									((BoardFrame)frame).gotoLastPly();
								}
							}
							catch (Exception e) {
								System.out.println( "frame: " + e.toString());
							}
						}

		if (frame == null) return;
		frame.show();
		}
		catch (Exception e) {
			System.out.println( "loadGame: " + e.toString() );
		}
	}




	public void buttonPressed( int cmd_id ) {
		switch (cmd_id) {
			case  BTN_LOADPGN: loadPGN(); break;
			case  BTN_FILTER : filterDB(); break;
			case  BTN_GAMESCORE: button_bar.getButton( BTN_GAMESCORE ).Toggle(); break;
			// Stop only raises the flag; the running loop sees it on its next pass.
			case  BTN_STOP: halt = true; break;
			case  BTN_REFRESH: refreshPGNDatabase(); break;
			case  BTN_SAVEPGN: downloadPGN(); break;
			case  BTN_HELP: showHelp(); break;
		}
	}


	public ChessTutor() {
		this(false);
	}

	/**
	 * main passes true; a browser uses the no-argument constructor, which passes false.
	 */
	public ChessTutor( boolean stand_alone ) {
		super();
		this.stand_alone = stand_alone;
	}
	/**
	 * Reads the parameter as hex without a prefix, so "FF0000" gives red; a missing or malformed
	 * value returns null.
	 */
	public Color getColorParameter(String name) {
		String hex = getParameter(name);
		int color=0;
		try {
			color = Integer.parseInt(hex, 16);
		}
		catch (Exception e) {
			return null;
		}
		return new Color(color);
	}
	public boolean action(Event evt, Object arg) {
		if (evt.target == pgn_list) { loadSelectedPGN(); return true; }
		else
			return super.action(evt, arg);
	}


	/**
	 * Hiding restores default_msg only when the hint being hidden is the one shown last, so a late
	 * hide from another button leaves the newer hint in place.
	 */
	public void setHint(int id, boolean visible) {
		if (visible==false) {
			if (last_hint==id)
				status.setText(default_msg);
			return;
		}
		else {
			last_hint = id;
			switch (id) {
				case BTN_LOADPGN: status.setText("Load PGN database"); break;
				case BTN_SAVEPGN: status.setText("Download PGN database"); break;
				case BTN_REFRESH: status.setText("Refresh PGN database"); break;
				case BTN_FILTER : status.setText("Filter games"); break;
				case BTN_GAMESCORE: status.setText("Enable showing of game score"); break;
				case BTN_STOP: status.setText("Stop process"); break;
				case BTN_HELP: status.setText("Access Online Help"); break;
			}
		}
	}

	public void init() {
		super.init();
		String live_chk = getParameter("live_check");
		live_check = 0;
		if (live_chk!=null) {
			// Nonzero values below 10 are raised to 10 and values above 7200 lowered to 7200, so 5
			// or -5 gives 10, 9000 gives 7200 and 0 stays 0.
			live_check = Integer.parseInt(live_chk);
			if (live_check!=0 && live_check<10) live_check = 10;
			if (live_check>7200) live_check = 7200;
		}
		img_loader = new ImageLoader( this, stand_alone );
		String classic = getParameter("classic");
		image_cache = new ChessmanImage(
				this,
				img_loader,
				classic!=null && classic.compareTo("1")==0
		);
		initButtons();
		Constrain c = new Constrain();
		GridBagLayout layout = new GridBagLayout();
		setLayout(layout);
		setBackground(Color.lightGray);

		Panel panel = new Panel();
		panel.setLayout(layout);

		if (!stand_alone) {
			// Reads pgn_url1 to pgn_urlN for N from pgn_count, skipping missing ones; with none
			// found, the URL chooser panel is left out.
			String p = getParameter("pgn_count");
			int pgn_count = 0;
			if (p!=null) pgn_count = new Integer(p).intValue();
			if (pgn_count>0) {
				pgn_list = new Choice();
				for (int i=0;i<pgn_count;i++) {
					p = getParameter("pgn_url" + (i+1));
					if (p!=null)
						pgn_list.addItem(p);
				}
				if (pgn_list.countItems()==0) panel = null;
				else {
					c.constrain(panel, new Label("PGN URL: "), 0,0,1,1,GridBagConstraints.HORIZONTAL,GridBagConstraints.CENTER,0.0,0.0,1,1,1,1);
					c.constrain(panel,pgn_list, 1,0,1,1, GridBagConstraints.HORIZONTAL, GridBagConstraints.CENTER,1.0, 0.0,1,1,1,1);
				}
			}
			else
				panel=null;
		}

		Label version_label = new Label( version );
		db_name = new Label();
		version_label.setAlignment( Label.CENTER );
		version_label.setFont( new Font("Helvetica", Font.BOLD | Font.ITALIC, 12 ));
		version_label.setForeground(new Color(128,0,0));
		int pad=4;
		// Components fill grid rows top to bottom: title, database name, buttons, game list,
		// optional URL chooser, optional log and status; only the game list grows vertically.
		c.constrain(this,version_label,0,0,1,1,GridBagConstraints.HORIZONTAL, GridBagConstraints.CENTER,1.0, 0.0,pad,pad,pad,pad);
		c.constrain(this,db_name,0,1,1,1,GridBagConstraints.HORIZONTAL, GridBagConstraints.CENTER,1.0, 0.0,pad,pad,pad,pad);
		c.constrain(this,button_bar,0,2,1,1,GridBagConstraints.HORIZONTAL, GridBagConstraints.CENTER,1.0, 0.0,1,pad,1,pad);
		game_list = new List();
		c.constrain(this,game_list,0,3,1,1,GridBagConstraints.BOTH, GridBagConstraints.CENTER,1.0, 1.0,1,pad,1,pad);
		if (panel!=null)
			c.constrain(this,panel,0,4,1,1,GridBagConstraints.HORIZONTAL, GridBagConstraints.CENTER,1.0, 0.0,1,pad,1,pad);
		String sl = getParameter( "show_log");
		boolean show_log = sl!=null && sl.compareTo("1")==0;
		if (show_log) {
			log_text = new TextArea( 4,40 );
			log_text.setFont( new Font("Courier",Font.PLAIN, 11));
			log_text.setText("Starting ChessTutor...");
			c.constrain(this, log_text, 0,5,1,1, GridBagConstraints.HORIZONTAL, GridBagConstraints.CENTER, 1.0,0.0,1,pad,1,pad);
		}
		status = new Label("");
		c.constrain(this,status,0,6,1,1, GridBagConstraints.HORIZONTAL, GridBagConstraints.CENTER, 1.0,0.0,pad,pad,pad,pad);
		Font lbf = game_list.getFont();
		Font bold_font = new Font(lbf.getName(), Font.BOLD, lbf.getSize());
		status.setFont( bold_font );
		// disable stop button
		enableStop( false );

		// Started last, so initApplication runs only after every component exists.
		initThread = new TimerThread( this, 200, 100 );
	}



        protected void checkMemory() {
		//reclaim used memory
		if (Runtime.getRuntime().totalMemory()>2000*1024)
			Runtime.getRuntime().gc();
	}

	public boolean handleEvent(Event e) {
        switch (e.id) {
            case Event.LIST_SELECT:

              // Selecting a row in the game list opens that game at once.
              if (e.target == game_list) {

		loadGame();

		return true;
              }
        }
        return super.handleEvent(e);
    }
	
	public void PGNLoad( String url, String dbname, String repository_url ) {
		showStatus("Performing PGN Database Load(1): " + url + "...");
		try {
			game_list.disable();
			URL acurl;
			if (!stand_alone && url.indexOf("http://")==-1) {
				acurl = new URL(getDocumentBase(), url);
			}
			else {
				acurl = new URL(url);
			}
			PGNLoad( acurl, dbname, repository_url );
		}
		catch (Exception e) {
			showStatus("PGN Database Load failed: " + e.toString());
		}
	}

	/**
	 * Packs the request into LoadData and defers it to loadThread, whose callback StartPGNLoad
	 * reads the data back.
	 */
	public void PGNLoad( URL url, String dbname, String repository_url ) {
		checkMemory();
		LoadData ldata = new LoadData( url, dbname, repository_url );
		loadThread = new TimerThread( this, 10, 102, ldata );
	}


	/**
	 * Reads the whole compressed stream into memory in 64 KB chunks, reporting progress in KB, and
	 * returns it as a DataInputStream. Stopping or any error returns null.
	 */
	public DataInputStream PGNDecompress( URL url ) {
		showStatus("Decompressing PGN Database: " + url.getFile() + "...");
		URLConnection urlc;
		DataInputStream ins = null;
		try {
			urlc = url.openConnection();
			urlc.setDefaultUseCaches(false);
			urlc.setUseCaches(false);
			CompressedInputStream cin =
				new CompressedInputStream(urlc.getInputStream(), null);

			ByteArrayOutputStream tmp = new ByteArrayOutputStream();
			DataOutputStream uncompressed = new DataOutputStream( tmp );
			int result = cin.available();
			int read_total=0;
			long ctime = System.currentTimeMillis();
			enableStop( true );
			try {
				byte [] buff = new byte[65536];
				while (!halt) {
					result = cin.read(buff,0,buff.length);
					read_total += result;
					if (result==-1) break;
					uncompressed.write(buff,0,result);
					status.setText("Decompressing PGN Database: " + (read_total/1024)
							+ " KB");
				}
				if (halt) {
					enableStop( false );
					return null;
				}
				enableStop( false );
			}
			catch (EOFException e) {
				status.setText("De-Compressed " + (read_total/1024) + " KB in "
				+ (System.currentTimeMillis()-ctime)/1000.0 + "sec");
			}
			finally {
				ByteArrayInputStream bais = new ByteArrayInputStream( tmp.toByteArray());
				ins = new DataInputStream( bais );
				uncompressed.close();
				cin.close();
			}
		}
		catch (Exception e) {
			showStatus(e.toString());
			return null;
		}
		return ins;
	}

	/**
	 * Opens the loaded database in a new browser window; stand-alone mode and compressed or failed
	 * loads leave db_URL unusable, so nothing happens.
	 */
	protected void downloadPGN() {
		if (db_URL==null || stand_alone) return;
		getAppletContext().showDocument( db_URL, "_blank");
	}

}
