/*
 * Main application window that ties a serial link, a local RMI server and a sensor network panel
 * into one desktop. The constructor loads the resource bundle, creates the serial port helper and
 * the local server, builds the menus, toolbar and split pane, and then starts the command
 * dispatcher. Incoming readings and port states arrive through addNewPointToGraph and
 * updateNetworkPortState. These pass each update to the open internal frames and the network
 * panel, and readings are also stored through the server. Menu commands open cascaded internal
 * frames or show dialogs that pick a group or port from the panel's lists, write the change
 * through localServer and reload the panel. closeProgram stops the dispatcher, closes the port,
 * shuts down the server and ends the process.
 */
package com.braratec.local.client;

import com.braratec.local.RMILocalServer;
import com.braratec.local.client.rs232.CommPortCreator;
import com.braratec.local.client.rs232.CommandDispather;
import com.braratec.local.client.util.ComponentHelper;
import com.braratec.local.client.util.FileZipTools;
import com.braratec.local.client.util.PreferenceData;
import com.braratec.local.client.util.SearchNetworkThread;
import com.braratec.local.client.util.ZipFileFilter;
import com.braratec.local.server.RMILocalServerImp;
import com.braratec.util.GroupData;
import com.braratec.util.OzoneData;
import com.braratec.util.SensorData;
import com.braratec.util.SensorStateData;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.net.URL;
import java.rmi.RemoteException;
import java.util.Calendar;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.help.CSH;
import javax.help.HelpBroker;
import javax.help.HelpSet;
import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDesktopPane;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.JWindow;
import javax.swing.KeyStroke;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;

public class AeroQualMainFrame extends JFrame {

	/**
	 * Shared class logger; main configures log4j from the working directory's resources/log4j.lcf
	 * before the frame is built, so the constructor's messages use that configuration.
	 */
	public static Logger logger  = Logger.getLogger(AeroQualMainFrame.class.getName());

	/**
	 * Loaded first in the constructor; initComponents, createAction and the dialogs read every
	 * label and message from it, so it must be set before any of them run.
	 */
	private ResourceBundle resources;
	
	private Action saveAsAction;
	private Action preferAction;
	private Action portAction;
	private Action aboutAction;
	private Action helpAction;
	private Action importAction;
	private Action currentViewAction;
	private Action historyAction;
	private Action exportAction;
	private Action backupAction;
	private Action restoreAction;
	private Action createDailyAction;

	/**
	 * The only store this frame writes to; sensor, group and reading changes all go through it. If
	 * it cannot be created the constructor ends the process.
	 */
	private RMILocalServer localServer;
	private JToolBar toolBar;

	
	private JDesktopPane desktop;
	private JMenu windowMenu;
	
	private JMenuItem renameGroupItem;
	private JMenuItem deleteGroupItem;
	private JMenuItem deleteS900Item;
	private JMenuItem s900PropertyItem;
	private JMenuItem testConnectionItem;
	private JMenuItem startLoggingItem;
	private JMenuItem standbyItem;
	
	
	private JMenu s900Menu;

	/**
	 * Static, so main can reach it without an instance; main selects it after the frame is shown,
	 * but only when it is non-null.
	 */
	private static CurrentViewFrame currentView;

	/**
	 * reconfigPort resets this to false before reinitialising the port; others report success
	 * through setCommPortCreated.
	 */
	private boolean commPortCreated=false;
	private DailyViewFrame dailyView;
	/**
	 * Kept so that each new reading and each port state change can refresh it while it is open; it
	 * is set through addRealViewForAllSensor.
	 */
	private RealTimeViewForAll allSensorRealView;
	private EventViewFrame eventView;

	/**
	 * Reused while it stays open; doExportData builds a new one only when it is null or has been
	 * closed.
	 */
	private AllLoggedDataView exportFrame;

	/**
	 * Static and public; each frame construction replaces it with a helper bound to that frame.
	 */
	public static CommPortCreator commPort;

	private PreferenceData configData;
	private JFileChooser chooser;

	private HelpSet mainHSet;
	private HelpBroker mainHBroker;
	private ActionListener helpListener;
	private ProgressWindow dailyCreateProgress;
	
	/**
	 * Public; it supplies the group and sensor lists and the shared Action objects that the menus
	 * and toolbar use, so it must exist before those are built.
	 */
	public SensorNetworkPanel networkPanel;
	/**
	 * Started at the end of the constructor and stopped first in closeProgram.
	 */
	private CommandDispather dispather;
	
	private ProgressWindow exportProgress;
	
	private JMenuBar menuBar;
	private JMenu fileMenu;
	private JMenuItem openMenuItem;
	private JMenuItem saveMenuItem;
	private JMenuItem saveAsMenuItem;
	private JMenuItem exitMenuItem;
	private JMenu setMenu;
	private JMenuItem preferenceMenuItem;
	private JMenuItem portMenuItem;
	private JMenuItem importMenuItem;
	private JMenu helpMenu;
	private JMenuItem contentsMenuItem;
	private JMenuItem aboutMenuItem;
	private AllLoggedDataGraphView allGraphView;
	private DatabasePortPropertiesFrame portPropertiesFrame;

	/**
	 * Order matters: the bundle is needed by initComponents, and initComponents creates
	 * networkPanel and desktop, which the following calls use. A failure after server creation is
	 * only logged, so the frame may appear partly built.
	 */
	public AeroQualMainFrame() {
		try {
			resources=ComponentHelper.loadResourceBundle(Locale.getDefault());
			commPort = new CommPortCreator(this);
			try {
				// A failed server start ends the process with status 0 instead of opening a window
				// with no store behind it.
				localServer=new RMILocalServerImp();
			} catch (Exception e) {
				logger.error(e.getMessage());
				System.exit(0);
			}
			initComponents();
			networkPanel.showNetworkRealTable();
			networkPanel.gainFocus(false);
			desktop.setBackground(new Color(0,115,183));
			desktop.validate();
			// The size is set before centring, because setComponentLocation reads the current
			// size.
			setSize(800,700);
			setComponentLocation(this);
			// The dispatcher is created only after the components exist and is handed this frame;
			// it starts running right away.
			dispather=new CommandDispather(this);
			dispather.start();
		} catch (Exception e) {
			logger.error(e.getMessage());
		}
	}
	
	/**
	 * Centres a component on the screen, clamping the size used in the calculation to the screen.
	 * Example: on a 1280x1024 screen an 800x700 frame goes to (240,162); a 2000 px wide frame is
	 * treated as 1280 wide, so x becomes 0. Only the position changes, because getSize returns a
	 * copy.
	 */
	public void setComponentLocation(Component component) {
		Dimension desktopSize = Toolkit.getDefaultToolkit().getScreenSize();
		Dimension frameSize = component.getSize();
		if (frameSize.height > desktopSize.height) {
			frameSize.height = desktopSize.height;
		}
		if (frameSize.width > desktopSize.width) {
			frameSize.width = desktopSize.width;
		}
		component.setLocation((desktopSize.width - frameSize.width) / 2, (desktopSize.height - frameSize.height) / 2);
	}

	public void setCommPortCreated(boolean commPortCreated) {
		this.commPortCreated = commPortCreated;
	}

	public boolean isCommPortCreated() {
		return commPortCreated;
	}

	/**
	 * Lets other windows list themselves under the Window menu; removeWindowMenuItem undoes this.
	 */
	public void addWindowMenuItem(JMenuItem item){
	    windowMenu.add(item);
	}

    public void removeWindowMenuItem(JMenuItem item){
        windowMenu.remove(item);
    }
    
	public void setSaveAsMenuItemEnabled(boolean enabled){
	}

	private void showPreferenceDialog(){
	    PreferenceDialog d=new PreferenceDialog(this,true);
	    ComponentHelper.setComponentLocation(d);
	  }

	  private void showSettingDialog(){
	    PortSetupDialog dialog=new PortSetupDialog(this,true);
	    ComponentHelper.setComponentLocation(dialog);
	  }

	  /**
	   * Cascades new frames by 20 px per frame already on the desktop. The count is taken before
	   * the add, so with three frames open the new one is placed at (60,60).
	   */
	  public void addFrameToDesktop(JInternalFrame frame){
	    frame.setLocation(getInternalFrameCount()*20,getInternalFrameCount()*20);
	    desktop.add(frame);
	    desktop.validate();
	  }

	  /**
	   * The reference is kept so that addNewPointToGraph and updateNetworkPortState can refresh
	   * this view.
	   */
	  public void addRealViewForAllSensor(RealTimeViewForAll realView){
	    allSensorRealView=realView;
	    addFrameToDesktop(realView);
	  }

	  private void showEventDataView(){
	    // A new event view is made only when none exists or the last one was closed; otherwise the
	    // existing one is just brought to the front.
	    if(eventView==null || eventView.isClosed()){
	      eventView=new EventViewFrame(this,configData.getUnitName());
	      eventView.setLocation(getInternalFrameCount()*20,getInternalFrameCount()*20);
	      desktop.add(eventView);
	      desktop.validate();
	    }
	    eventView.setFrameSelected(true);
	  }
	  
	  /**
	   * Linear search of the panel's sensor list, casting each element to SensorData. It returns
	   * the flag of the first sensor with a matching id, and false when no sensor matches.
	   */
	  public boolean isS900Base(int sensorId){
	    Vector list=networkPanel.getAllSensorList();
	    SensorData sdata=null;
	    for(int i=0;i<list.size();i++){
	      sdata=(SensorData)list.elementAt(i);
	      if(sdata.getSensorId()==sensorId){
	        return sdata.isS900Base();
	      }
	    }

	    return false;
	  }

	  private void searchNetworkPort(){
	    // The search runs on its own thread, so this returns at once; answering No or closing the
	    // dialog does nothing.
	    int r=JOptionPane.showConfirmDialog(this,"Are you really want to search the network?","Searching network",JOptionPane.YES_NO_OPTION);
	    if(r==JOptionPane.YES_OPTION){
	      System.out.println("Searching now please wait...");
	      (new SearchNetworkThread(this)).start();
	    }
	  }

	  private void initHelpSet(){
	    ClassLoader cl=getClass().getClassLoader();
	    URL url=HelpSet.findHelpSet(cl,resources.getString("main.frame.help.set.file.name"));
	    try{
	      mainHSet=new HelpSet(cl,url);
	      mainHBroker=new AeroQualHelpBroker(mainHSet);
	
	      //Listener for help menu, button or link
	      helpListener=new CSH.DisplayHelpFromSource(mainHBroker);
	    }catch(Exception e){
	      logger.error(e.getMessage());
	    }
	  }

	  /**
	   * Reads tab separated lines of hex sensor id and serial number from a chosen file
	   * and creates every sensor that is not yet in the database.
	   */
	  private void createABatchSensor(){
	    try{
	      int result=chooser.showOpenDialog(this);
	      if(result==JFileChooser.APPROVE_OPTION){
	        File fi=chooser.getSelectedFile();
	        BufferedReader reader=new BufferedReader(new FileReader(fi));
	        for(String line=reader.readLine();line!=null;line=reader.readLine()){
	          StringTokenizer st=new StringTokenizer(line,"\t");
	          // Lines with fewer than two tab-separated tokens are skipped, and tokens after the
	          // second are ignored.
	          if(st.countTokens()>=2){
	            String hexId=st.nextToken();
	            String serialNo=st.nextToken();
	            System.out.println("Sensor hex ID: "+hexId+" Serial No: "+serialNo);
	            // The id is read as base 16, so "1A" becomes 26. A non-hex id throws, the catch
	            // below ends the import, and sensors from earlier lines stay created without the
	            // panel reload.
	            int sensorId=Integer.parseInt(hexId,16);
	            SensorData sdata=new SensorData(sensorId,"New","","",serialNo);
	            // Only ids not found by the server are created, so running the same file twice
	            // creates nothing new.
	            if(localServer.findSensor(sensorId)==null){
	              localServer.createSensor(sdata);
	            }else{
	              System.out.println("The sensor existed in database");
	            }
	          }
	        }
	        reader.close();
	        // The panel reloads from the server once, after the whole file, so the new sensors
	        // appear together.
	        networkPanel.loadSensor();
	      }
	    }catch(Exception e){
	      logger.error(e.getMessage());
	    }
	  }
	
	  /**
	   * Zips the db folder under the working directory into a file named by the user in the
	   * chooser's current directory.
	   */
	  private void doBackupData(){
	    try{
	      chooser.setFileFilter(new ZipFileFilter());
	      chooser.setDialogTitle(resources.getString("main.frame.dialog.zipfile.title"));
	      int result=chooser.showSaveDialog(this);
	      if(result==JFileChooser.APPROVE_OPTION){
	        File fo=chooser.getSelectedFile();
	        String path=chooser.getCurrentDirectory().getPath();
	        File f=new File(".");
	        String dPath=f.getPath()+System.getProperty("file.separator")+"db";
	        // The ".zip" test ignores case, so "DATA.ZIP" is kept while "data" becomes "data.zip".
	        // Only the name is kept here; the folder comes from the chooser's directory on the
	        // next line.
	        if(!fo.getName().toLowerCase().endsWith(".zip")){
	          fo=new File(fo.getName()+".zip");
	        }
	        FileZipTools.zip(dPath,path+System.getProperty("file.separator")+fo.getName());
	        JOptionPane.showMessageDialog(this,resources.getString("main.frame.backup.option.message"),resources.getString("main.frame.backup.option.title"),JOptionPane.INFORMATION_MESSAGE);
	      }
	    }catch(Exception e){
	      logger.error(e.getMessage());
	    }
	  }

	  /**
	   * Asks for confirmation first; Cancel or closing the dialog returns before any file is
	   * chosen.
	   */
	  private void doRestoreData(){
	    int r=JOptionPane.showConfirmDialog(this,resources.getString("main.frame.restore.option.message"),resources.getString("title.warning"),JOptionPane.OK_CANCEL_OPTION,JOptionPane.WARNING_MESSAGE);
	    if(r==JOptionPane.CANCEL_OPTION || r==JOptionPane.CLOSED_OPTION){return;}
	    try{
	      chooser.setFileFilter(new ZipFileFilter());
	      chooser.setDialogTitle(resources.getString("main.frame.dialog.unzip.title"));
	      int result=chooser.showOpenDialog(this);
	      if(result==JFileChooser.APPROVE_OPTION){
	        File fi=chooser.getSelectedFile();
	        // Unpacks the chosen archive with an empty target path; any failure is logged and also
	        // shown to the user in an error dialog.
	        FileZipTools.upzip(fi,"");
	        String msg=resources.getString("main.frame.restore.finish.message");
	        r=JOptionPane.showConfirmDialog(this,msg,resources.getString("main.frame.restore.finish.title"),JOptionPane.YES_NO_OPTION,JOptionPane.INFORMATION_MESSAGE);
	        logger.info(msg);
	        // Yes ends the process right after the restore; No leaves the program running.
	        if(r==JOptionPane.YES_OPTION){
	          System.exit(0);
	        }
	      }
	    }catch(Exception e){
	      logger.error(e.getMessage());
	      JOptionPane.showMessageDialog(this,e.toString(),resources.getString("title.warning"),JOptionPane.ERROR_MESSAGE);
	    }
	  }

	  /**
	   * Counts every internal frame on the desktop; the count is used only to offset new frames.
	   */
	  private int getInternalFrameCount(){
	    return desktop.getAllFrames().length;
	  }
	  
	  private void showAboutDialog(){
	    AboutDialog aboutDialog=new AboutDialog(this,true);
	    ComponentHelper.setComponentLocation(aboutDialog);
	  }
	  
	  /**
	   * Sends one reading to each open CurrentViewFrame, then to the network panel and the
	   * all-ports view, and only then stores it. A storage failure is logged and rethrown as a new
	   * RemoteException that keeps just the message, after the displays have already been updated.
	   */
	  public void addNewPointToGraph(OzoneData gdata) throws RemoteException{
	    JInternalFrame[] frames=desktop.getAllFrames();
	    for(int i=0;i<frames.length;i++){
	      if(frames[i] instanceof CurrentViewFrame){
	        CurrentViewFrame frame=(CurrentViewFrame)frames[i];
	        frame.addNewPointToGraph(gdata);
	      }        
	    }
	
	    networkPanel.setOzoneDataToSensor(gdata);
	    if(allSensorRealView!=null && !allSensorRealView.isClosed()){
	      allSensorRealView.refreshOzoneInfo();
	    }
	
	    try{
	      localServer.createOzoneData(gdata);
	    }catch(RemoteException re){
	      logger.error(re.getMessage());
	      throw new RemoteException(re.getMessage());
	    }
	  }
	
	  /**
	   * The port state goes to the network panel first, so the all-ports view refreshes from the
	   * updated panel data.
	   */
	  public void updateNetworkPortState(SensorStateData s900Data){
	    networkPanel.updatePortState(s900Data);
	    if(allSensorRealView!=null && !allSensorRealView.isClosed()){
	      allSensorRealView.refreshOzoneInfo();
	    }
	  }

	  public void refreshNetworkPanel(){
	    networkPanel.refreshNetwork();
	  }

	  public void reloadNetworkPanel(){
	    networkPanel.loadSensor();
	  }

	  /**
	   * Refreshes every open CurrentViewFrame and RealTimeViewForAll; other internal frames are
	   * left alone.
	   */
	  public void refreshRealViewFunction(){
	    JInternalFrame[] frames=desktop.getAllFrames();
	    for(int i=0;i<frames.length;i++){
	      if(frames[i] instanceof CurrentViewFrame){
	        CurrentViewFrame frame=(CurrentViewFrame)frames[i];
	        frame.refreshFunction();
	      }else if(frames[i] instanceof RealTimeViewForAll){
	        RealTimeViewForAll frame=(RealTimeViewForAll)frames[i];
	        frame.refreshTable();
	      }
	    }
	
	  }

	

	/**
	 * The flag is cleared before the port is reinitialised, so it reads false until something
	 * reports the port as created again.
	 */
	public void reconfigPort(){
	    commPortCreated=false;
	    commPort.initComPort();
	    commPort.contReceiver();
	  }
	
	/**
	 * Replaces the preferences that getPreferenceData returns and that new event views read their
	 * unit name from.
	 */
	public void setPreference(PreferenceData configData){
	    this.configData=configData;
	}

	  private void doExportData(){

	    // A progress window and a new export view are created together; the view loads on its own
	    // thread and is placed right away, and closeExportProgress disposes of the window when
	    // loading ends.
	    if(exportFrame==null || exportFrame.isClosed()){
	      String msg=resources.getString("main.frame.load.data.message");
	      exportProgress=new ProgressWindow(this,msg);
	      exportFrame=new AllLoggedDataView(this);
	      
	      (new Thread(exportFrame)).start();
	      exportFrame.setLocation(getInternalFrameCount()*20,getInternalFrameCount()*20);
	      desktop.add(exportFrame);
	      desktop.validate();
	    }
	    exportFrame.setFrameSelected(true);          

	}

	  public void closeExportProgress(){
	    // The check covers calls made before any export has started, when no progress window
	    // exists.
	    if(exportProgress!=null){
	      exportProgress.dispose();
	    }
	  }
	  
	  public void closeDailyProgress(){
	      dailyCreateProgress.dispose();
	  }

	  private void doCreateDailyView(){
	  }	

	  /**
	   * The look and feel is set before any component is created; if it cannot be loaded, the
	   * error is logged and the default stays.
	   */
	  private void initComponents() throws Exception{
	    try{
	      UIManager.setLookAndFeel("com.sun.java.swing.plaf.windows.WindowsLookAndFeel");
	    }catch(Exception ex){
	      logger.error("theme: "+ex.toString());
	    }

	    // Created before the menus and toolbar, because they take their shared actions from this
	    // panel.
	    networkPanel=new SensorNetworkPanel(this);

	    setTitle(resources.getString("main.frame.title"));
	    
	    setIconImage(new ImageIcon(this.getClass().getResource("/resources/ICON2.GIF")).getImage());

        try{
            // If loading fails the error is logged and configData keeps its previous value.
            configData=PreferenceDialog.loadPreference();
        }catch(Exception e){
            logger.error(e.getMessage());
        }        
	
		chooser=new JFileChooser();

	    menuBar = new JMenuBar();
        fileMenu = new JMenu();
        openMenuItem = new JMenuItem();
        saveMenuItem = new JMenuItem();
        saveAsMenuItem = new JMenuItem();
        exitMenuItem = new JMenuItem();
        setMenu = new JMenu();
        preferenceMenuItem = new JMenuItem();
        portMenuItem = new JMenuItem();
        importMenuItem = new JMenuItem();
        helpMenu = new JMenu();
        contentsMenuItem = new JMenuItem();
        aboutMenuItem = new JMenuItem();
       
        // Must run before the menus are filled, since the items below take these actions with
        // setAction.
        createAction();
        
        fileMenu.setText(resources.getString("main.frame.menu.file"));
        fileMenu.setMnemonic('F');

        JMenuItem eMenu=new JMenuItem();
        eMenu.setAction(exportAction);
        eMenu.setMnemonic('E');
        eMenu.setAccelerator(KeyStroke.getKeyStroke("control E"));
        fileMenu.add(eMenu);

        fileMenu.addSeparator();

        JMenuItem bMenu=new JMenuItem();
        bMenu.setAction(backupAction);
        fileMenu.add(bMenu);

        JMenuItem rMenu=new JMenuItem();
        rMenu.setAction(restoreAction);
        fileMenu.add(rMenu);

        fileMenu.addSeparator();

        exitMenuItem.setText(resources.getString("main.frame.menu.file.exit"));
        exitMenuItem.setMnemonic('x');
        exitMenuItem.setAccelerator(KeyStroke.getKeyStroke("control X"));
        exitMenuItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                exitMenuItemActionPerformed(evt);
            }
        });

        fileMenu.add(exitMenuItem);

        menuBar.add(fileMenu);

        setMenu.setText(resources.getString("main.frame.menu.setting"));
        setMenu.setMnemonic('S');

        JMenu networkMenu=new JMenu("Network");
        networkMenu.addMenuListener(new MenuListener(){

			public void menuCanceled(MenuEvent arg0) {
			}

			public void menuDeselected(MenuEvent arg0) {
			}

			// Enabled states and the toggle items are recomputed each time the Network menu opens,
			// so they match the current group and sensor lists.
			public void menuSelected(MenuEvent arg0) {
				enableNetworkFunctions();
			}
        	
        });
        networkMenu.setMnemonic('N');
        
        JMenuItem accNetItem=new JMenuItem("Access Network Tree");
        networkMenu.add(accNetItem);
        accNetItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F3,0));
        accNetItem.addActionListener(new ActionListener(){

			public void actionPerformed(ActionEvent arg0) {
				// F3 moves the keyboard focus to the network tree.
				networkPanel.gainFocus(true);
				
			}
        	
        });
        
        testConnectionItem=new JMenuItem("Test Connections...");
        // setAction replaces the text given to the constructor with the action's own name;
        // startLoggingItem and standbyItem below behave the same way.
        testConnectionItem.setAction(networkPanel.testConnectionAction);
        networkMenu.add(testConnectionItem);
        testConnectionItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F4,0));
        
        networkMenu.addSeparator();

        startLoggingItem=new JMenuItem("Start Data Logging for All");
        startLoggingItem.setAction(networkPanel.startAllLoggingAction);
        networkMenu.add(startLoggingItem);
        
        standbyItem=new JMenuItem("Set Standby");
        standbyItem.setAction(networkPanel.standByAllAction);
        networkMenu.add(standbyItem);
       
        networkMenu.addSeparator();

        JMenu networkSettingMenu=new JMenu("Network Settings");
        networkMenu.add(networkSettingMenu);

        networkMenu.addSeparator();

        JMenuItem searchMenu=new JMenuItem(resources.getString("main.frame.menu.serach"));
        networkMenu.add(searchMenu);
        searchMenu.addActionListener(new java.awt.event.ActionListener() {
          public void actionPerformed(java.awt.event.ActionEvent evt){
            searchEntireNetwork();
          }
        });
        
        networkMenu.addSeparator();
        
        JMenuItem refreshMenu=new JMenuItem();
        refreshMenu.setAction(networkPanel.refreshNetworkTreeAction);
        refreshMenu.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F5,0));
        networkMenu.add(refreshMenu);
        networkMenu.addSeparator();
        

        JMenu groupMenu=new JMenu("Group");
        networkSettingMenu.add(groupMenu);
        networkSettingMenu.addSeparator();
        
        JMenuItem createGroup=new JMenuItem("Create Group...");
        groupMenu.add(createGroup);
        createGroup.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e) {
				networkPanel.createNewGroup();
			}
        });
        
        renameGroupItem=new JMenuItem("Rename Group...");
        renameGroupItem.addActionListener(new ActionListener(){

			public void actionPerformed(ActionEvent e) {
				doRenameGroup();
				}
        	
        });
        groupMenu.add(renameGroupItem);
        
        deleteGroupItem=new JMenuItem("Delete Group");
        deleteGroupItem.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e) {
				dodeleteGroup();
			}
        });
        groupMenu.add(deleteGroupItem);
        groupMenu.addSeparator();
        
        JMenuItem gSettingItem=new JMenuItem("Group Settings...");
        groupMenu.add(gSettingItem);
        gSettingItem.addActionListener(new ActionListener(){
        	public void actionPerformed(ActionEvent arg0) {
        		showGroupSettings();
        	}
        });

        s900Menu=new JMenu("Ports");
        networkSettingMenu.add(s900Menu);

        JMenuItem addNewS900Item=new JMenuItem("Create New...");        
        // The port menu takes the panel's action directly, so its text and enabled state follow
        // that action.
        s900Menu.add(networkPanel.addNewPortAction);
        
        deleteS900Item=new JMenuItem("Delete...");
        s900Menu.add(deleteS900Item);
        deleteS900Item.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent arg0) {
				deleteSensor();
			}

        });
        s900Menu.addSeparator();

        s900PropertyItem=new JMenuItem("Settings...");
        s900Menu.add(s900PropertyItem);
        s900PropertyItem.addActionListener(new ActionListener(){

			public void actionPerformed(ActionEvent arg0) {
				showSensorProperties();
			}
        	
        });

        // Ctrl+M opens the port setup dialog through portAction.
        portMenuItem.setAction(portAction);
        portMenuItem.setMnemonic('m');
        portMenuItem.setAccelerator(KeyStroke.getKeyStroke("control M"));
        networkMenu.add(portMenuItem);
        
        menuBar.add(networkMenu);

        JMenu dataManageMenu=new JMenu(resources.getString("main.frame.menu.view"));
        dataManageMenu.setMnemonic('D');
        
        JMenu graphMenu=new JMenu("Graph");
        graphMenu.add(networkPanel.realGraphViewAllAction);
        graphMenu.add(networkPanel.logGraphViewAllAction);
        graphMenu.addSeparator();
        
        preferenceMenuItem.setAction(preferAction);
        preferenceMenuItem.setMnemonic('h');
        preferenceMenuItem.setAccelerator(KeyStroke.getKeyStroke("control H"));
        graphMenu.add(preferenceMenuItem);
        
        dataManageMenu.add(graphMenu);
        dataManageMenu.addSeparator();
        
        JMenu tableMenu=new JMenu("Table");
        tableMenu.add(networkPanel.realTableViewAllAction);
        tableMenu.add(networkPanel.logTableViewAllAction);

        JMenuItem eventMenu=new JMenuItem(resources.getString("main.frame.menu.view.event"));
        eventMenu.setMnemonic('g');
        eventMenu.setAccelerator(KeyStroke.getKeyStroke("control G"));
        
        // Ctrl+G opens the single event view, or brings the open one forward.
        eventMenu.addActionListener(new ActionListener(){

			public void actionPerformed(ActionEvent e) {
				showEventDataView();
			}
        	
        });
        tableMenu.add(eventMenu);
        dataManageMenu.add(tableMenu);
        dataManageMenu.addSeparator();

        JMenu displayMenu=new JMenu("Display");
        JMenuItem realViewEachItem=new JMenuItem("Real Time View of Each Port");
        // Opens a real-time frame for each port that does not have one yet.
        realViewEachItem.addActionListener(new ActionListener(){

			public void actionPerformed(ActionEvent e) {
				showRealViewForAll();
			}
        	
        });

        displayMenu.add(realViewEachItem);

        dataManageMenu.add(displayMenu);

        dataManageMenu.addSeparator();
        
        JMenu analyseMenu=new JMenu("Analysis");
        JMenuItem analyseMenuItem=new JMenuItem();

        analyseMenuItem.setAction(networkPanel.dailyViewAction);
        analyseMenuItem.setMnemonic('A');
        analyseMenuItem.setAccelerator(KeyStroke.getKeyStroke("control A"));
        analyseMenu.add(analyseMenuItem);

        dataManageMenu.add(analyseMenu);
        menuBar.add(dataManageMenu);

        // the tools menu is built but not placed in the menu bar
        JMenu processMenu=new JMenu(resources.getString("main.frame.menu.tools"));
        processMenu.setMnemonic('T');

	    JMenuItem dailyMenu=new JMenuItem();
        dailyMenu.setAction(createDailyAction);
        processMenu.add(dailyMenu);
	    processMenu.addSeparator();    

        JMenuItem serachMenu=new JMenuItem(resources.getString("main.frame.menu.serach"));
        serachMenu.addActionListener(new java.awt.event.ActionListener() {
          public void actionPerformed(java.awt.event.ActionEvent evt) {
            searchNetworkPort();
          }
        });

        processMenu.add(serachMenu);

        // Starts empty; addWindowMenuItem and removeWindowMenuItem fill it while windows are open.
        windowMenu=new JMenu(resources.getString("main.frame.menu.window"));
        windowMenu.setMnemonic('W');
        
        menuBar.add(windowMenu);

        helpMenu.setText(resources.getString("main.frame.menu.help"));
        helpMenu.setMnemonic('H');

        contentsMenuItem.setText(resources.getString("main.frame.menu.help.content"));
        ImageIcon helpIcon=new ImageIcon(this.getClass().getResource("/resources/Help16.gif"));
        contentsMenuItem.setIcon(helpIcon);
        contentsMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F1,0));
        aboutMenuItem.setAction(aboutAction);
        helpMenu.add(aboutMenuItem);
        
        menuBar.add(helpMenu);
        
        
        // Both the window's close box and File > Exit go through closeProgram, so closing the
        // window always ends the process.
        addWindowListener(new java.awt.event.WindowAdapter() {
            public void windowClosing(java.awt.event.WindowEvent evt) {
                exitForm(evt);
            }
        });
        setJMenuBar(menuBar);
	
	getContentPane().setLayout(new BorderLayout());

	buildToolBar();	
	// The desktop is created after buildToolBar and before the split pane, which places it on the
	// right beside the scrolling network panel.
	desktop=new JDesktopPane();

	JSplitPane splitPane = new JSplitPane();
    splitPane.setDividerLocation(0.2);
    splitPane.setDividerSize(5);
    splitPane.setLeftComponent(new JScrollPane(networkPanel));
    splitPane.setRightComponent(new JScrollPane(desktop));
    getContentPane().add(splitPane, BorderLayout.CENTER);
    }


  public ResourceBundle getResourceBundle(){
    return resources;
  }

  public PreferenceData getPreferenceData(){
    return configData;
  }

  public CommPortCreator getCommPort(){
    return commPort;
  }

  private void exitMenuItemActionPerformed(ActionEvent evt) {
      closeProgram();
  }
  private void exitForm(java.awt.event.WindowEvent evt) {
      closeProgram();
  }

  /**
   * The splash window is shown before logging is set up and disposed only after the main frame is
   * visible and maximised. A logging setup failure only prints a stack trace, and start-up
   * continues.
   */
  public static void main(String[] args) {
    JWindow window=new SplashWin();
    window.setVisible(true);
    try{
        File f=new File(".");
        // The log4j file is found relative to the working directory, not the classpath, so the
        // program must be started from its install folder.
        String path=f.getAbsolutePath()+"/resources/";
    PropertyConfigurator.configure(path+"log4j.lcf");
      logger.info("\n\n");
      logger.info("Aeroqual S905 software started at: "+Calendar.getInstance().getTime());
    }catch(Exception e){
      e.printStackTrace();
    }
    AeroQualMainFrame aeros=new AeroQualMainFrame();
    aeros.setVisible(true);
    aeros.setExtendedState(java.awt.Frame.MAXIMIZED_BOTH);
    if(currentView!=null){
      currentView.setFrameSelected(true);
    }
    window.dispose();
  }

  public RMILocalServer getRMILocalServer(){
    return localServer;
  }

  /**
   * Toolbar buttons share the same Action objects as the menu items, so enabling or disabling an
   * action changes both at once.
   */
  private void buildToolBar(){
      toolBar=new JToolBar();
      toolBar.setBorder(BorderFactory.createLineBorder(Color.lightGray));
      JButton tButton=toolBar.add(this.exportAction);
      tButton.setToolTipText(resources.getString("main.frame.menu.file.export.tooltip"));
      tButton.setRolloverEnabled(true);
      toolBar.add(Box.createRigidArea(new Dimension(2,2)));
      
      tButton=toolBar.add(networkPanel.testConnectionAction);
      tButton.setToolTipText("Test connections for all");
      
      tButton=toolBar.add(networkPanel.startAllLoggingAction);
      tButton.setToolTipText("Start Data Logging for All");

      tButton=toolBar.add(networkPanel.stopAllLoggingAction);
      tButton.setToolTipText("Stop Data Logging for All");

      // A fixed 5 px gap followed by a default separator splits the logging buttons from the
      // standby buttons.
      toolBar.addSeparator(new Dimension(5,5));
      toolBar.addSeparator();
      tButton=toolBar.add(this.networkPanel.standByAllAction);
      tButton.setToolTipText("Set Standby for All");

      tButton=toolBar.add(this.networkPanel.wakeUpAllAction);
      tButton.setToolTipText("Wake up for All");

      toolBar.addSeparator(new Dimension(5,5));
      ImageIcon helpIcon=new ImageIcon(this.getClass().getResource("/resources/Help16.gif"));
      JButton helpButton=new JButton(helpIcon);
      helpButton.setToolTipText(resources.getString("main.frame.menu.help.content.tooltip"));
      helpButton.setRolloverEnabled(true);
      toolBar.putClientProperty("JToolBar.isRollover", Boolean.TRUE);
      getContentPane().add(toolBar,BorderLayout.NORTH);
  }

  /**
   * With no groups, Rename, Delete and the whole Ports submenu are disabled; with no sensors, port
   * Delete, Settings and Test Connections are disabled. The logging and standby items toggle: if
   * all ports are logging, the item shows the stop action, and if all are on standby, it shows
   * wake up.
   */
  private void enableNetworkFunctions(){
    if(networkPanel.getAllGroupList().size()==0){
	renameGroupItem.setEnabled(false);
	deleteGroupItem.setEnabled(false);
          s900Menu.setEnabled(false);
    }else{
	renameGroupItem.setEnabled(true);
        deleteGroupItem.setEnabled(true);
        s900Menu.setEnabled(true);
    }
    
    if(networkPanel.getAllSensorList().size()==0){
    	deleteS900Item.setEnabled(false);
        s900PropertyItem.setEnabled(false);
	testConnectionItem.setEnabled(false);
    }else{
    	deleteS900Item.setEnabled(true);
        s900PropertyItem.setEnabled(true);
	testConnectionItem.setEnabled(true);
    }
    
    if(networkPanel.isALLDataLoggingStart()){
    	startLoggingItem.setAction(networkPanel.stopAllLoggingAction);
    }else{
    	startLoggingItem.setAction(networkPanel.startAllLoggingAction);
    }

    if(networkPanel.isAllStandBy()){
	standbyItem.setAction(networkPanel.wakeUpAllAction);
    }else{
	standbyItem.setAction(networkPanel.standByAllAction);
    }
    
  }
  
  private void searchEntireNetwork(){
	  this.networkPanel.searchEntireNetwork();
  }

  /**
   * Opens one CurrentViewFrame for each sensor whose flag says none is open and then sets the
   * flag, so a second call opens nothing new for those sensors. List elements are cast to
   * OzoneSensor.
   */
  private void showRealViewForAll(){
      Vector sensors=networkPanel.getAllSensorList();
      OzoneSensor sensor=null;
      for(int i=0;i<sensors.size();i++){
    	  sensor=(OzoneSensor)sensors.elementAt(i);
    	  if(!sensor.isRealViewOpened()){
    		  CurrentViewFrame realView=new CurrentViewFrame(this,sensor);
              addFrameToDesktop(realView);
              realView.setFrameSelected(true);
              sensor.setRealViewOpened(true);
    	  }
      }      
  }

  private void showLoggedViewForAll(){
      if(allGraphView==null || allGraphView.isClosed()){
    	  allGraphView=new AllLoggedDataGraphView(this,networkPanel.getAllSensorList());
    	  this.addFrameToDesktop(allGraphView);
      }
      allGraphView.setFrameSelected(true);
  }
  
  private void showDatabaseProperties(){
      if(portPropertiesFrame==null || portPropertiesFrame.isClosed()){
    	  portPropertiesFrame=new DatabasePortPropertiesFrame(this);
    	  addFrameToDesktop(portPropertiesFrame);
      }
      portPropertiesFrame.setFrameSelected(true);
  }  
  
  private void performGroupDataLogging(){
	  GroupData gdata=this.getSelectedGroup();
	  if(gdata==null){return;}
	  networkPanel.showGroupSettings(gdata);
  }

  /**
   * Does nothing when the group picker is cancelled or returns no group.
   */
  private void showGroupSettings(){
    GroupData gdata=getSelectedGroup();
    if(gdata==null){return;}
    networkPanel.showGroupSettings(gdata);
  }


  /**
   * The chosen group is renamed in the shared list object, sent to the server, and the panel is
   * then reloaded from the store. No or an empty list returns early, and so does a name that is
   * blank after trimming. The untrimmed text is the value stored.
   */
  private void doRenameGroup(){
	  try{
	          Vector list=networkPanel.getAllGroupList();
	          JPanel panel=new JPanel();
	          panel.setLayout(new GridBagLayout());
	          JComboBox combo=new JComboBox(list);
	
	          panel.add(new JLabel("Group name: "),new GridBagConstraints(0,0,1,1,0.0,0.0,GridBagConstraints.WEST,GridBagConstraints.NONE,
	                                             new Insets(5,5,5,5),0,0));
	          panel.add(combo,new GridBagConstraints(1,0,1,1,1.0,0.0,GridBagConstraints.WEST,GridBagConstraints.HORIZONTAL,
	                                                 new Insets(5,5,5,5),0,0));
	
	          JLabel nameLabel=new JLabel("New name: ");
	          JTextField nameField=new JTextField(3);
	          panel.add(nameLabel,new GridBagConstraints(0,1,1,1,0.0,0.0,GridBagConstraints.WEST,GridBagConstraints.NONE,
	                                                     new Insets(5,5,5,5),0,0));
	          panel.add(nameField,new GridBagConstraints(1,1,1,1,1.0,0.0,GridBagConstraints.WEST,GridBagConstraints.HORIZONTAL,
	                                                     new Insets(5,5,5,5),0,0));
	 
	          int r=JOptionPane.showConfirmDialog(this,panel,"Rename",JOptionPane.YES_NO_OPTION);
	          if(r!=JOptionPane.YES_OPTION || combo.getSelectedIndex()<0){return;}
	          if(nameField.getText().trim().equals("")){return;}
	
	          GroupData gdata=(GroupData)list.elementAt(combo.getSelectedIndex());
	          gdata.setGroupName(nameField.getText());
	
	          localServer.updateSensorGroup(gdata);
	          
	          networkPanel.loadSensor();
	  }catch(Exception e){
	          logger.error(e.getMessage());
	  }  
  }
  
  /**
   * The group record is deleted before its sensors, and both use the same id; if the first call
   * throws, the second is skipped and the error is only logged.
   */
  private void dodeleteGroup(){
	  try{
	          GroupData infos=this.getSelectedGroup();
	          if(infos==null){return;}
	
	          localServer.deleteSensorGroup(infos.getGroupId());
	          localServer.removeSensorByGroup(infos.getGroupId());
	          networkPanel.loadSensor();
	  }catch(Exception e){
	          logger.error(e.getMessage());
	  }
	}  
  
  /**
   * Shows the live group list in a combo box and returns the selected entry. It returns null when
   * the user does not press Yes or when the list is empty, because the selected index is then -1.
   */
  private GroupData getSelectedGroup(){
          Vector list=networkPanel.getAllGroupList();
          JPanel panel=new JPanel();
          panel.setLayout(new GridBagLayout());
          JComboBox combo=new JComboBox(list);
          panel.add(new JLabel("Selected group: "),new GridBagConstraints(0,0,1,1,0.0,0.0,GridBagConstraints.WEST,GridBagConstraints.NONE,
                                             new Insets(5,5,5,5),0,0));
          panel.add(combo,new GridBagConstraints(1,0,1,1,1.0,0.0,GridBagConstraints.WEST,GridBagConstraints.HORIZONTAL,
                                                 new Insets(5,5,5,5),0,0));
 
          int r=JOptionPane.showConfirmDialog(this,panel,"Select group",JOptionPane.YES_NO_OPTION,JOptionPane.PLAIN_MESSAGE);
          if(r!=JOptionPane.YES_OPTION || combo.getSelectedIndex()<0){return null;}
 
          return (GroupData)list.elementAt(combo.getSelectedIndex());
  }

  /**
   * Removes the chosen port by its sensor id and then reloads the panel; cancelling the picker
   * leaves everything unchanged.
   */
  private void deleteSensor(){
	  try{
	          OzoneSensor infos=this.getSelectedS900();
	          if(infos==null){return;}
	          this.localServer.removeSensor(infos.getSensorId());
	          networkPanel.loadSensor();
	  }catch(Exception e){
	          logger.error(e.getMessage());
	  }
  }

  /**
   * Same picker as getSelectedGroup, built over the sensor list; it returns null on anything but
   * Yes with a selection.
   */
  private OzoneSensor getSelectedS900(){
          Vector list=networkPanel.getAllSensorList();
          JPanel panel=new JPanel();
          panel.setLayout(new GridBagLayout());
          JComboBox combo=new JComboBox(list);
          panel.add(new JLabel("Selected Port: "),new GridBagConstraints(0,0,1,1,0.0,0.0,GridBagConstraints.WEST,GridBagConstraints.NONE,
                                             new Insets(5,5,5,5),0,0));
          panel.add(combo,new GridBagConstraints(1,0,1,1,1.0,0.0,GridBagConstraints.WEST,GridBagConstraints.HORIZONTAL,
                                                 new Insets(5,5,5,5),0,0));
 
          int r=JOptionPane.showConfirmDialog(this,panel,"Port Selection",JOptionPane.YES_NO_OPTION);
          if(r!=JOptionPane.YES_OPTION || combo.getSelectedIndex()<0){return null;}
 
          return (OzoneSensor)list.elementAt(combo.getSelectedIndex());
  }

  private void showSensorProperties(){
    OzoneSensor s=getSelectedS900();
    if(s!=null){
      SensorPropertiesDialog d=new SensorPropertiesDialog(this,s);
      ComponentHelper.setComponentLocation(d);
    }
  }

  /**
   * Builds the actions that the menus and toolbar share; each action loads its icon from
   * /resources on the classpath.
   */
  private void createAction(){

    ImageIcon preferIcon=new ImageIcon(this.getClass().getResource("/resources/Preferences16.gif"));
    preferAction=new AbstractAction(resources.getString("main.frame.menu.setting.configure"),preferIcon){
      public void actionPerformed(ActionEvent e){
          showPreferenceDialog();
      }
    };
    
    ImageIcon portIcon=new ImageIcon(this.getClass().getResource("/resources/Properties16.gif"));
    portAction=new AbstractAction(resources.getString("main.frame.menu.setting.commport"),portIcon){
        public void actionPerformed(ActionEvent e){
            showSettingDialog();
        }
    };

    ImageIcon aboutIcon=new ImageIcon(this.getClass().getResource("/resources/About16.gif"));
    aboutAction=new AbstractAction(resources.getString("main.frame.menu.help.about"),aboutIcon){
      public void actionPerformed(ActionEvent e){
        showAboutDialog();
      }
    };

    ImageIcon helpIcon=new ImageIcon(this.getClass().getResource("/resources/Help16.gif"));
    helpAction=new AbstractAction("Contents",helpIcon){
      public void actionPerformed(ActionEvent e){
      }
    };

    ImageIcon exportIcon=new ImageIcon(this.getClass().getResource("/resources/Export16.gif"));
    exportAction=new AbstractAction(resources.getString("main.frame.menu.file.export"),exportIcon){
          public void actionPerformed(ActionEvent e){
	    doExportData();
          }
    };

    // Backup, restore and create-daily actions carry no icon, so only their text appears.
    backupAction=new AbstractAction(resources.getString("main.frame.menu.tools.zip"),null){
          public void actionPerformed(ActionEvent e){
            doBackupData();
          }
    };

    restoreAction=new AbstractAction(resources.getString("main.frame.menu.tools.unzip"),null){
          public void actionPerformed(ActionEvent e){
            doRestoreData();
          }
    };

    createDailyAction=new AbstractAction(resources.getString("main.frame.menu.tools.create"),null){
        public void actionPerformed(ActionEvent e){
            doCreateDailyView();
        }
    };
  }


  /**
   * The dispatcher is stopped before the serial port closes, and both calls share one try, so a
   * failure in the first skips the second. Server shutdown has its own try, so it is attempted
   * either way, and the process always exits with status 0.
   */
  private void closeProgram(){
      try{
          dispather.killDispather();
          commPort.closeSerialPort();
      }catch(Exception e){
          logger.error(e.getMessage());
      }
      try{
          localServer.shutdown();
      }catch(Exception e){
          logger.error(e.getMessage());
      }
      System.exit(0);
  }
}
