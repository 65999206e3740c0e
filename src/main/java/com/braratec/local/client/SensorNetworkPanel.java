/*
 * Shows the sensor network as a tree and runs the menu actions for it, reading sensors and groups
 * from the RMI server held by the parent frame. loadSensor rebuilds everything: the root node
 * (sensor id 0), one node per group (sensor id 256) and a leaf per port, filling allSensorList and
 * allGroupList from the same objects the tree nodes hold, so a change made through either is seen
 * by both. Right-click or Enter builds a popup for the selected node's kind, and its items route
 * either through actionPerformed or straight to an action's handler. Incoming readings and port
 * states arrive through setOzoneDataToSensor and updatePortState. Connection tests run on a
 * SensorConnectionTestThread behind a ProgressWindow, and refreshNetwork disposes that window and
 * repaints the tree and group views.
 */
package com.braratec.local.client;

import com.braratec.local.RMILocalServer;
import com.braratec.local.client.rs232.CommandDispather;
import com.braratec.local.client.util.AqlFileFilter;
import com.braratec.local.client.util.Command;
import com.braratec.local.client.util.ComponentHelper;
import com.braratec.local.client.util.SearchNetworkThread;
import com.braratec.local.client.util.SensorCommand;
import com.braratec.util.GroupData;
import com.braratec.util.OzoneData;
import com.braratec.util.SensorData;
import com.braratec.util.SensorProperties;
import com.braratec.util.SensorStateData;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.ImageIcon;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.SpinnerNumberModel;
import javax.swing.border.BevelBorder;
import javax.swing.border.TitledBorder;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.DefaultTreeSelectionModel;
import javax.swing.tree.TreePath;

/**
 *
 * Shows all discovered sensors tree and all sensors actions.
 */
public class SensorNetworkPanel extends JPanel implements ActionListener {

	/**
	 * Action-command strings set on menu items that use this panel as their listener;
	 * actionPerformed compares the incoming command against them with equals to pick the handler.
	 */
	private String REAL_VIEW_CMD ="real.time.view";
	private String DATA_LOGING_CMD = "data.logging.start";
	private String GRAPH_VIEW_CMD = "graph.view";
	private String TABLE_VIEW_CMD = "table.view";
	private String REMOVE_SENSOR_CMD ="remove.sensor";
	private String MUTE_ALARM_CMD ="mute.alarm";
	private String ADD_SENSOR_CMD ="add.new.sensor.cmd"; 
	private String DATA_LOGGING_ALL ="start.data.logging.all";
	private String STAND_BY_ALL ="stand.by.all";
	private String CONNECTION_TEST_CMD ="connection.test.cmd"; 
	private String SEARCH_PORT_CMD ="group.search.port.cmd";

	/**
	 * Swing actions are shared by every menu item or button bound to them, so calling setEnabled
	 * on one of these changes every such component at once; the public ones can be bound to
	 * components outside this panel.
	 */
	public AbstractAction dataLoggingAction; 
	public AbstractAction standByAction;
	public AbstractAction showPropertyAction;
	public AbstractAction refreshNetworkTreeAction;
	public AbstractAction currentViewAllAction;
	public AbstractAction newGroupAction;
	public AbstractAction deleteGroupAction;
	public AbstractAction renameGroupAction; 
	private AbstractAction groupRealViewAction;
	private AbstractAction groupRefreshAction;
	private AbstractAction groupConnTestAction;
	private AbstractAction groupSettingAction;
	public AbstractAction startAllLoggingAction;
	public AbstractAction stopAllLoggingAction;
	public AbstractAction testConnectionAction; 
	public AbstractAction standByAllAction;
	public AbstractAction wakeUpAllAction;
	public AbstractAction dailyViewAction;
	public AbstractAction addNewPortAction;
	public AbstractAction removePortAction;
	
	public AbstractAction realGraphViewAllAction;
	public AbstractAction realTableViewAllAction;
	public AbstractAction logGraphViewAllAction;
	public AbstractAction logTableViewAllAction;
	public AbstractAction realGraphViewEachAction;
	
	/**
	 * Group popup items whose label and enabled state initGroupFunction rewrites each time a
	 * group's popup is built.
	 */
	private JMenuItem groupStandbyItem;
	private JMenuItem groupDataLoggingItem;
	private JMenuItem searchForGroupItem;
	private String GROUP_STANDBY_CMD = "group.standby";
	private String GROUP_DATALOGGING_CMD = "group.data.logging";
	private String GROUP_ALARM_OFF_CMD = "group.alarm.off";
	private String GROUP_LOG_VIEW_CMD = "group.logged.view";
	private String GROUP_SETTINGS_CMD = "group.settings";
	
	private String UPDATE_SCALE_CMD = "update.output.scale";
	/**
	 * The parent frame supplies the resource bundle, the RMI server and the desktop that the view
	 * frames opened here are added to.
	 */
	private AeroQualMainFrame parent;
	/**
	 * Source of truth for sensors and groups: loadSensor rebuilds the tree from it, and edits are
	 * written back through setSensor, createSensor, removeSensor and the group calls.
	 */
	private RMILocalServer server;
	private JTextField messageField;
	private JTextField groupNameField;
	private JTextField startField;
	private JTextField endField;
	private JTree netWorkTree;
	private JPopupMenu popup; 
	private DefaultTreeModel netWorkModel;
	private JMenu logMenu;
	private JMenu modeMenu;
	private JMenu rootActionMenu;
	private JMenu rootViewMenu;
	private JMenu rootDataMenu;
	private JMenuItem startAllItem;
	private JMenuItem stopAllItem;
	private JMenuItem standByAllItem;
	private JMenuItem addNewItem;
	private JMenuItem loadSensorItem;
	private JMenuItem testSensorItem;
	private JMenuItem searchNetworkItem;
	
	private JMenuItem realViewItem;
	private JMenuItem startItem;
	private JMenuItem stopItem;
	private JMenuItem removeItem;
	private JMenuItem propertiesItem;	
	private JMenuItem standByItem;
	private JMenuItem tableViewItem;
	private JMenuItem testConnectionItem;
	private JMenuItem updateScaleItem;
	private JMenuItem graphViewItem;
	private JMenuItem loggedGroupViewItem;
	
	private JMenuItem setIdItem;
	/**
	 * allDataLoggingStarted is set only by startAllDataLogging and stopAllDataLogging, and
	 * allStandby only by doStandByAll and doWakeUpAll; allAlarmOn is recomputed from the connected
	 * ports by initNetworkFunction and flipped by doMuteAllSensor.
	 */
	private boolean allDataLoggingStarted=false;
	private boolean allStandby =false;
	private boolean allAlarmOn =true;
	
	/**
	 * Loaded in initComp; the group and not-connected icons are handed to the OzoneSensor
	 * constructors when nodes are built.
	 */
	private ImageIcon ICON_SENSOR;
	private ImageIcon ICON_NOTCONNECT;
	private ImageIcon ICON_GROUP;
	/**
	 * Tree root; its OzoneSensor has sensor id 0, which showPopupMenuAt uses to pick the
	 * network-wide menu.
	 */
	private DefaultMutableTreeNode root;
	/**
	 * Every port OzoneSensor placed in the tree by the last loadSensor; these are the same objects
	 * as the leaf nodes' user objects.
	 */
	private Vector allSensorList = new Vector();
	/**
	 * Replaced wholesale by the server's group list on each loadSensor, so references held
	 * elsewhere can become stale after a reload.
	 */
	private Vector allGroupList = new Vector();
	private JMenu groupActionMenu;
	private JMenu groupViewMenu;
	private JMenu portActionMenu;
	private JMenu portViewMenu;
	private RealTimeViewForAll realTableViewForAll;
	private JFileChooser chooser;
	private ResourceBundle resources;
	private DailyViewFrame dailyView;
	private JSpinner rateField;
	/**
	 * Progress window of the most recently started connection test; refreshNetwork disposes it.
	 */
	private ProgressWindow testProgress;
	
	/**
	 * Creates a new Network panel.
	 * @param parent Parent
	 */
	public SensorNetworkPanel(AeroQualMainFrame parent){		
		// The parent must be stored and the resource bundle read before initComp, because
		// buildPopupMenu and createAction look up labels in resources.
		this.parent=parent;
		this.resources=parent.getResourceBundle();
		server=parent.getRMILocalServer();
		initComp();
		// loadSensor() also starts a connection test of every loaded port, so building this panel
		// both fills the tree and starts that test.
		loadSensor(); //initial sensors from database.
	}

	private void initComp() {
		// The popup and its actions are built before the tree; the popup's focus listener only
		// touches netWorkTree when an event fires, and setInvoker below needs the popup to exist.
		buildPopupMenu();
		createFileChooser();
		setLayout(new GridBagLayout());

		ICON_SENSOR = new ImageIcon(getClass().getResource("/resources/sensorhead.gif"));
		ICON_NOTCONNECT= new ImageIcon(getClass().getResource("/resources/notconnect.gif"));
		ICON_GROUP= new ImageIcon(getClass().getResource("/resources/group.gif"));
		// Sensor id 0 is what marks this node as the network root when a popup is opened.
		SensorData data =new SensorData(0,"Network Root","Top","Network root","");
		root=new DefaultMutableTreeNode(new OzoneSensor(data,new ImageIcon(getClass().getResource("/resources/computer.gif"))));
		netWorkModel = new DefaultTreeModel(root);
		netWorkTree = new JTree(netWorkModel);
		IconCellRenderer renderer =new IconCellRenderer();
		netWorkTree.setCellRenderer(renderer);
		// Enter opens the popup for the selected row, so the menus can be reached without a mouse.
		netWorkTree.addKeyListener(new KeyAdapter(){
			public void keyPressed(KeyEvent e)
			{
				   int pressed =e.getKeyCode();
				   if(pressed==KeyEvent.VK_ENTER){
				 	  showActionMenu();
				   }
				   
			}
		});
		netWorkTree.setBorder(new BevelBorder(BevelBorder.LOWERED));
		DefaultTreeSelectionModel sel =new DefaultTreeSelectionModel();
		// Single selection is required because the handlers read one node from
		// getLastSelectedPathComponent and showActionMenu uses only the first selected row.
		sel.setSelectionMode(DefaultTreeSelectionModel.SINGLE_TREE_SELECTION);
		netWorkTree.setSelectionModel(sel);
		popup.setInvoker(netWorkTree);
		netWorkTree.addMouseListener(new MouseAdapter(){
			public void mousePressed(MouseEvent e){
				// isPopupTrigger is true on press only on some platforms, so a press with the
				// right button held is also accepted.
				if (e.isPopupTrigger()||((e.getModifiers() & InputEvent.BUTTON3_MASK)!=0)){
					showPopupMenu(e);
				}				
			}
		});
		add(netWorkTree,new GridBagConstraints(0,0,1,1,1.0,1.0,GridBagConstraints.CENTER,GridBagConstraints.BOTH,new Insets(5,5,0,5),0,0));
		// Read-only status line that the logging and standby handlers write to or clear.
		messageField =new JTextField(15);
		messageField.setEditable(false);
		messageField.setBorder(new BevelBorder(BevelBorder.LOWERED));
		add(messageField,new GridBagConstraints(0,1,1,1,1.0,0.0,GridBagConstraints.CENTER,GridBagConstraints.HORIZONTAL,new Insets(5,5,5,5),0,0));
	}

	private void buildPopupMenu() {
		// Actions must exist before the menu items below call setAction with them or add them to
		// menus.
		createAction();
		popup=new JPopupMenu();
		// When the popup loses focus, focus goes back to the tree so Enter and the arrow keys keep
		// working on it.
		popup.addFocusListener(new FocusAdapter(){
            public void focusLost(FocusEvent e){
                   netWorkTree.requestFocus();
                   netWorkTree.grabFocus();                                   
           }
        });
		
		// Items wired with setActionCommand and this panel pass through actionPerformed, which
		// checks for a selection and refreshes afterward; items wired with setAction call their
		// handler directly and skip both.
		realViewItem=new JMenuItem("Display...");
		realViewItem.setActionCommand(REAL_VIEW_CMD);
		realViewItem.addActionListener(this);
		
		
		startItem=new JMenuItem(resources.getString("real.frame.button.start.tooltip"));
		startItem.setAction(dataLoggingAction);
		
		searchNetworkItem =new JMenuItem(resources.getString("main.frame.menu.serach"));
		searchNetworkItem.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				searchEntireNetwork();
			}
		});
		propertiesItem =new JMenuItem("Properties");
		propertiesItem.setAction(showPropertyAction);		
		
		removeItem =new JMenuItem(resources.getString("network.delete.port"));
		removeItem.setActionCommand(REMOVE_SENSOR_CMD);
		removeItem.addActionListener(this);
		standByItem =new JMenuItem(resources.getString("network.standby"));
		standByItem.setAction(standByAction);
		
		graphViewItem =new JMenuItem(resources.getString("main.frame.menu.view.log.graph")+"...");
		graphViewItem.setActionCommand(GRAPH_VIEW_CMD);
		graphViewItem.addActionListener(this);
		
		tableViewItem =new JMenuItem(resources.getString("main.frame.menu.view.log.talbe")+"...");
		tableViewItem.setActionCommand(TABLE_VIEW_CMD);
		tableViewItem.addActionListener(this);
		
		logMenu =new JMenu("Logged Data");
		logMenu.add(graphViewItem);
		logMenu.add(tableViewItem);
		
		startAllItem =new JMenuItem("Start All Logging");
		startAllItem.setAction(startAllLoggingAction);
		
		standByAllItem =new JMenuItem("Standby All");
		standByAllItem.setAction(standByAllAction);
		
		// No label is given because setAction takes the text from refreshNetworkTreeAction.
		testSensorItem =new JMenuItem();
		testSensorItem.setAction(refreshNetworkTreeAction);
		
		testConnectionItem =new JMenuItem("Test Connections");
		testConnectionItem.setActionCommand(CONNECTION_TEST_CMD);
		testConnectionItem.addActionListener(this);
		
		addNewItem =new JMenuItem(resources.getString("network.add.new"));
		addNewItem.setActionCommand(ADD_SENSOR_CMD);
		addNewItem.addActionListener(this);
		
		groupStandbyItem =new JMenuItem("Standby");
		groupStandbyItem.setActionCommand(GROUP_STANDBY_CMD);
		groupStandbyItem.addActionListener(this);
		
		groupDataLoggingItem =new JMenuItem(resources.getString("network.group.start.loging"));
		groupDataLoggingItem.setActionCommand(GROUP_DATALOGGING_CMD);
		groupDataLoggingItem.addActionListener(this);
		
		loggedGroupViewItem =new JMenuItem(resources.getString("network.group.logged.view"));
		loggedGroupViewItem.setActionCommand(GROUP_LOG_VIEW_CMD);
		loggedGroupViewItem.addActionListener(this);
		
		setIdItem =new JMenuItem("Change Port ID");
		setIdItem.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				doSetNetworkID();
			}
		});
		
		searchForGroupItem =new JMenuItem(resources.getString("main.frame.menu.serach"));
		searchForGroupItem.setActionCommand(SEARCH_PORT_CMD);
		searchForGroupItem.addActionListener(this);
		//add Action menu
		rootActionMenu =new JMenu("Action");
		rootActionMenu.add(testConnectionAction);
		
		rootActionMenu.addSeparator();
		rootActionMenu.add(startAllItem);
		rootActionMenu.add(standByAllItem);
		rootActionMenu.addSeparator();
		rootActionMenu.add(newGroupAction);
		rootActionMenu.addSeparator();
		rootActionMenu.add(searchNetworkItem);
		rootActionMenu.addSeparator();
		rootActionMenu.add(refreshNetworkTreeAction);
			
		//add all ports current view menu.
		rootDataMenu =new JMenu("Data View");
		
		JMenu graphMenu =new JMenu("Graph");
		graphMenu.add(realGraphViewAllAction);
		graphMenu.add(logGraphViewAllAction);
		rootDataMenu.add(graphMenu);
		rootDataMenu.addSeparator();
		
		JMenu tableMenu =new JMenu("Table");
		tableMenu.add(realTableViewAllAction);
		tableMenu.add(logTableViewAllAction);
		rootDataMenu.add(tableMenu);
		rootDataMenu.addSeparator();
		
		JMenu displayMenu =new JMenu("Display");
		displayMenu.add(realGraphViewEachAction);
		rootDataMenu.add(displayMenu);
		rootDataMenu.addSeparator();
		
		JMenu analysisMenu =new JMenu("Analysis");
		analysisMenu.add(dailyViewAction);
		rootDataMenu.add(analysisMenu);
		
		//add port action menu.
		portActionMenu =new JMenu("Action");
		portActionMenu.add(testConnectionItem);
		portActionMenu.addSeparator();
		portActionMenu.add(standByItem);
		portActionMenu.addSeparator();
		portActionMenu.add(removePortAction);
		
		//add port view menu.
		portViewMenu = new JMenu("Data View");
		portViewMenu.add(realViewItem);
		portViewMenu.add(logMenu);
		//add group action menu.
		groupActionMenu =new JMenu("Group Action");
		groupActionMenu.add(groupDataLoggingItem);
		groupActionMenu.add(groupStandbyItem);
		groupActionMenu.addSeparator();
		groupActionMenu.add(deleteGroupAction);
		groupActionMenu.add(renameGroupAction);
		groupActionMenu.addSeparator();
		groupActionMenu.add(addNewPortAction);
		groupActionMenu.add(searchForGroupItem);
		groupActionMenu.addSeparator();
		groupActionMenu.add(groupConnTestAction);
		
		//add group view menu.
		groupViewMenu =new JMenu("Group Data");
		groupViewMenu.add(groupRealViewAction);
		groupViewMenu.add(loggedGroupViewItem);
	}

	private void createAction(){
		
		ImageIcon startIcon =new ImageIcon(getClass().getResource("/resources/startlogging.gif"));
		startAllLoggingAction =new AbstractAction(resources.getString("network.start.all.logging"),startIcon){
			public void actionPerformed(ActionEvent e){
				startAllDataLogging();
			}
		};
		ImageIcon stopIcon =new ImageIcon(getClass().getResource("/resources/stoplogging.gif"));
		stopAllLoggingAction = new AbstractAction(resources.getString("network.stop.all.logging"),stopIcon){
			public void actionPerformed(ActionEvent e){
				stopAllDataLogging();
			}
		};
		// Stop-all begins disabled; startAllDataLogging, stopAllDataLogging and
		// startGroupDataLogging keep start and stop as opposites afterward.
		stopAllLoggingAction.setEnabled(false);
		
		ImageIcon testIcon =new ImageIcon(getClass().getResource("/resources/connectiontest.gif"));
		testConnectionAction =new AbstractAction(resources.getString("network.test.connections.all"),testIcon){
			public void actionPerformed(ActionEvent e){
				testConnections();
			}
		};
		dataLoggingAction =new AbstractAction(resources.getString("real.frame.button.start.tooltip"),null){
			public void actionPerformed(ActionEvent e){
				startDataLogging();
			}
		};
		ImageIcon standByIcon =new ImageIcon(getClass().getResource("/resources/Start16.gif"));
		standByAllAction =new AbstractAction("Standby All",standByIcon){
			public void actionPerformed(ActionEvent e){
				doStandByAll();
			}
		};
		ImageIcon wakeUpIcon =new ImageIcon(getClass().getResource("/resources/Stop16.gif"));
		wakeUpAllAction =new AbstractAction("Wake Up All",wakeUpIcon){
			public void actionPerformed(ActionEvent e){
				doWakeUpAll();
			}
		};	
		// Wake-up-all begins disabled; doStandByAll, standbyGroup and updatePortState (when a port
		// reports standing by) enable it.
		wakeUpAllAction.setEnabled(false);
		standByAction =new AbstractAction(resources.getString("network.standby")){
			public void actionPerformed(ActionEvent e){
				setSensorStandBy();
			}
		};
		showPropertyAction =new AbstractAction(resources.getString("label.properties")){
			public void actionPerformed(ActionEvent e){
				showSensorProperties();
			}
		};
		refreshNetworkTreeAction =new AbstractAction(resources.getString("network.reload")){
			public void actionPerformed(ActionEvent e){
				loadSensor();
			}
		};
		realGraphViewAllAction =new AbstractAction("Network Real Time..."){
			public void actionPerformed(ActionEvent e){
				showNetworkRealGraph();
			}
		};
		realTableViewAllAction =new AbstractAction("Network Real Time..."){
			public void actionPerformed(ActionEvent e){
				showNetworkRealTable();
			}
		};
		logGraphViewAllAction =new AbstractAction("Network Logged Data..."){
			public void actionPerformed(ActionEvent e){
				showNetworkLogGraph();
			}
		};
		logTableViewAllAction =new AbstractAction("Network Logged Data..."){
			public void actionPerformed(ActionEvent e){
				showNetworkLogTable();
			}
		};
		realGraphViewEachAction =new AbstractAction("Real Time View of Each Port..."){
			public void actionPerformed(ActionEvent e){
				showRealEachPort();
			}
		};
		newGroupAction =new AbstractAction(resources.getString("network.new.group")){
			public void actionPerformed(ActionEvent e){
				createNewGroup();
			}
		};
		deleteGroupAction =new AbstractAction(resources.getString("network.delete.group")){
			public void actionPerformed(ActionEvent e){
				deleteGroup();
			}
		};
		renameGroupAction =new AbstractAction(resources.getString("network.rename.group")){
			public void actionPerformed(ActionEvent e){
				renameGroup();
			}
		};
		groupRealViewAction =new AbstractAction(resources.getString("network.group.real.view")){
			public void actionPerformed(ActionEvent e){
				showGroupView();
			}
		};
		groupRefreshAction =new AbstractAction(resources.getString("network.group.refresh")){
			public void actionPerformed(ActionEvent e){
				refreshGroup();
			}
		};
		dailyViewAction =new AbstractAction(resources.getString("main.frame.menu.view.daily"),null){
			public void actionPerformed(ActionEvent e){
				showDailyView();
			}
		};
		groupConnTestAction =new AbstractAction(resources.getString("network.test.connections.all"),null){
			public void actionPerformed(ActionEvent e){
				testGroupConnection();
			}
		};	
		addNewPortAction =new AbstractAction(resources.getString("network.add.new"),null){
			public void actionPerformed(ActionEvent e){
				addNewSensor();	
			}
		};
		removePortAction =new AbstractAction(resources.getString("network.delete.port"),null){
			public void actionPerformed(ActionEvent e){
				removeSensor();	
			}
		};
		
		// Added to the popup directly by initGroupFunction instead of through a menu.
		groupSettingAction =new AbstractAction("Group Settings...",null){
			public void actionPerformed(ActionEvent e){
				updateGroup();	
			}
		};
	}
	private void showDailyView(){
		// Reuses the existing daily view unless none was made yet or it has been closed, then
		// brings that frame to the front.
		if(dailyView ==null||dailyView.isClosed()){
			dailyView =new DailyViewFrame(parent,"ppm");
			parent.addFrameToDesktop(dailyView);
		}
		dailyView.setFrameSelected(true);
	}
	/**
	 * Returns true if user started logging for all connected ports.
	 * @return
	 */
	public boolean isALLDataLoggingStart(){
		return allDataLoggingStarted;
	}
	/**
	 * Returns true if all connected ports in standing by mode.
	 * @return
	 */
	public boolean isAllStandBy(){
		return allStandby;
	}
	/**
	 * Gain focus and select root node.
	 */
	public void gainFocus(boolean getFocus){
		// Selecting row 0, the root, when nothing is selected gives Enter and the menu handlers a
		// node to work on.
		netWorkTree.requestFocus();
		netWorkTree.grabFocus();		
		if(netWorkTree.isSelectionEmpty()){
			netWorkTree.setSelectionRow(0);
		}
	}
	private void showActionMenu(){
		// Without a selection there is no row to anchor the menu to.
		if(netWorkTree.isSelectionEmpty())
			return;
		// The menu opens at the bottom-right corner of the selected row; a row with x 20, y 36,
		// width 80 and height 18 puts it at (100, 54).
		Rectangle box =netWorkTree.getRowBounds(netWorkTree.getSelectionRows()[0]);
		showPopupMenuAt(new Point(box.x+box.width,box.y+box.height));
	}
	private void showGroupView(){
		// Passes the group's direct children as the ports to show; the group's realViewOpened flag
		// keeps a second frame from opening for the same group.
		DefaultMutableTreeNode selectedNode = (DefaultMutableTreeNode) netWorkTree.getLastSelectedPathComponent();
		OzoneSensor sensor =(OzoneSensor)selectedNode.getUserObject();
		System.out.println("Show group ports real view in one frame");
		Vector ports =new Vector();
		for(int j=0;j<selectedNode.getChildCount();j++){
			DefaultMutableTreeNode node =(DefaultMutableTreeNode)selectedNode.getChildAt(j);
			ports.addElement(node.getUserObject());
		}
		if(!sensor.isRealViewOpened()){
			GroupRealViewFrame frame =new GroupRealViewFrame(parent,ports,sensor);
			parent.addFrameToDesktop(frame);
			sensor.setRealViewOpened(true);
			frame.setFrameSelected(true);
			// The frame is also stored on the GroupData with the same group id so it can be found
			// through allGroupList; the loop stops at the first match.
			for(int i=0;i<allGroupList.size();i++){
				GroupData data =(GroupData)allGroupList.elementAt(i);
				if(data.getGroupId()==sensor.getGroupId()){
					data.setGroupView(frame);
					break;
				}
			}
		}
	}
	private void showGroupLoggedView(){
		// Works like showGroupView but opens the logged-data view, guarded by the group's
		// graphViewOpened flag.
		DefaultMutableTreeNode selectedNode = (DefaultMutableTreeNode) netWorkTree.getLastSelectedPathComponent();
		OzoneSensor sensor =(OzoneSensor)selectedNode.getUserObject();
		System.out.println("Show group ports logged data view in a frame");
		Vector ports =new Vector();
		for(int j=0;j<selectedNode.getChildCount();j++){
			DefaultMutableTreeNode node =(DefaultMutableTreeNode)selectedNode.getChildAt(j);
			ports.addElement(node.getUserObject());
		}
		if(!sensor.isGraphViewOpened()){
			GroupLoggedDataView view =new GroupLoggedDataView(parent,ports,sensor);
			parent.addFrameToDesktop(view);
			sensor.setGraphViewOpened(true);
			view.setFrameSelected(true);
			for(int i=0;i<allGroupList.size();i++){
				GroupData data =(GroupData)allGroupList.elementAt(i);
				if(data.getGroupId()==sensor.getGroupId()){
					data.setLoggedGroupView(view);
					break;
				}
			}
		}
	}
	private void refreshGroup(){
		// Runs the connection test on the selected group's direct children only.
		DefaultMutableTreeNode selectedNode = (DefaultMutableTreeNode) netWorkTree.getLastSelectedPathComponent();
		Vector ports =new Vector();
		for(int j=0;j<selectedNode.getChildCount();j++){
			DefaultMutableTreeNode node =(DefaultMutableTreeNode)selectedNode.getChildAt(j);
			ports.addElement((OzoneSensor)node.getUserObject());
		}
		testConnection(ports);		
	}
	/**
	 * Start or stop group ports data logging.
	 * @param sensor
	 */
	public void startGroupDataLogging(OzoneSensor sensor){
		// The group's flag is flipped before asking, so the message reflects the state being
		// requested; if the user does not confirm, the else branch flips it back.
		sensor.setLoggingStarted(!sensor.isLoggingStarted(),null);
		DefaultMutableTreeNode selectedNode = (DefaultMutableTreeNode) netWorkTree.getLastSelectedPathComponent();
		boolean logged = sensor.isLoggingStarted();
		String message =resources.getString("network.group.start.logging.message");
		String title ="Data Logging";
		if(!logged){
			message =resources.getString("network.group.stop.logging.message");
		}
		int result = getConfirmation(message,title);
		if(result ==JOptionPane.OK_OPTION){
			// Each child port gets the group's new flag with the parent frame passed in; status
			// text is set only on connected ports, so disconnected ones keep theirs.
			for (int j=0;j<selectedNode.getChildCount();j++){
				DefaultMutableTreeNode node =(DefaultMutableTreeNode)selectedNode.getChildAt(j);
				OzoneSensor data=(OzoneSensor)node.getUserObject();
				data.setLoggingStarted(logged,parent);
				if(data.isConnected()&&!data.isLoggingStarted()){
					data.setStatusMessage("Data logging stopped");
				}else if(data.isConnected()&&data.isLoggingStarted()){
					data.setStatusMessage("Data logging started");
				}
			}
			// ANDs the logging flag of every top-level node, group or ungrouped port, so start-all
			// and stop-all reflect the whole tree; with two groups of which one logs, allLog is
			// false, start-all is enabled and stop-all disabled. An empty root gives true.
			boolean allLog =true;			
			for(int i=0;i<root.getChildCount();i++){
				OzoneSensor child=(OzoneSensor)((DefaultMutableTreeNode)root.getChildAt(i)).getUserObject();
				allLog &=child.isLoggingStarted();
			}
			startAllLoggingAction.setEnabled(!allLog);
			stopAllLoggingAction.setEnabled(allLog);			
			if (allLog) {
				messageField.setText("All ports data logging now...");
			} else {
				messageField.setText("");
			}
			parent.refreshRealViewFunction();
		}else{
			sensor.setLoggingStarted(!logged,null); //not confirmed: the group keeps its flag.
		}
	}
	private void standbyGroup(OzoneSensor sensor){
		// Uses the same flip, ask and flip-back pattern as startGroupDataLogging.
		sensor.setStandBy(!sensor.isStandingBy());
		DefaultMutableTreeNode selectedNode = (DefaultMutableTreeNode) netWorkTree.getLastSelectedPathComponent();
		boolean standby = sensor.isStandingBy();
		String message ="Are you sure you want the group ports stand by?";
		String title ="Standing by";
		if(!standby){
			message ="Are you sure you want to Wake up ports for the group?";
		}
		int result = getConfirmation(message,title);
		if(result ==JOptionPane.OK_OPTION){
			try{
				// The dispatcher is paused and given 200 ms to finish its current command so the
				// wake or idle commands below are not mixed into it.
				CommandDispather.pauseDispather(); //lock up command dispather.
				try{Thread.sleep(200);}catch(Exception e){} //let the command dispather finish sending command.
				// Only connected ports get a command, but every child's flag is set; with a 300 ms
				// pause after each child, a group of five holds the calling thread for at least
				// 1.7 s.
				for (int j=0;j<selectedNode.getChildCount();j++){
					DefaultMutableTreeNode node =(DefaultMutableTreeNode)selectedNode.getChildAt(j);
					OzoneSensor data=(OzoneSensor)node.getUserObject();
					data.setStandBy(standby);
					if(data.isConnected()&&!data.isStandingBy()){
						data.setStatusMessage("Connected");
						SensorCommand.sendCommand(new SensorCommand(Command.POWER_ON,data)); //wake up
					}else if(data.isConnected()&&data.isStandingBy()){
						SensorCommand.sendCommand(new SensorCommand(Command.IDLE,data));
						data.setStatusMessage("Standing by");
					}
					try{Thread.sleep(300);}catch(Exception e){}//let the dispath send command.
				}
				// Same ANDing over the top-level nodes as in startGroupDataLogging, here deciding
				// between standby-all and wake-up-all.
				boolean allStand =true;			
				for(int i=0;i<root.getChildCount();i++){
					OzoneSensor child=(OzoneSensor)((DefaultMutableTreeNode)root.getChildAt(i)).getUserObject();
					allStand &=child.isStandingBy();
				}
				standByAllAction.setEnabled(!allStand);
				wakeUpAllAction.setEnabled(allStand);
				
				if (allStand) {
					messageField.setText("All ports data standing by...");
				} else {
					messageField.setText("");
				}
				parent.refreshRealViewFunction();
				// The dispatcher resumes only after all group commands are queued and the flags
				// updated.
				CommandDispather.continueDispather();//back commandDispather to work.	
				refreshNetwork();
			}catch(Exception e){
				e.printStackTrace();
			}
		}else{
			sensor.setStandBy(!standby); //not confirmed: the group keeps its flag.
		}
	}
	private void alarmOffGroup(OzoneSensor sensor){
		DefaultMutableTreeNode selectedNode = (DefaultMutableTreeNode) netWorkTree.getLastSelectedPathComponent();
		// The target is the opposite of "all children on": if every child has its alarm on, all
		// are turned off, otherwise all are turned on; an empty group counts as all on.
		boolean alarmOn = !isTheGroupAllAlarmOn(selectedNode);
		String message ="Are you sure you want to set alarm off for the group?";
		String title ="Alarm setting";
		if(alarmOn){
			message ="Are you sure you want to set alarm on for the group?";
		}
		int result = getConfirmation(message,title);
		if(result ==JOptionPane.OK_OPTION){
		for (int i=0;i<selectedNode.getChildCount();i++){			
			DefaultMutableTreeNode node =(DefaultMutableTreeNode)selectedNode.getChildAt(i);
			OzoneSensor data=(OzoneSensor)node.getUserObject();
			data.setAlarmOn(alarmOn);
			// Each child is saved on its own, so a failed save is printed and the loop continues
			// with the next port.
			try {
				server.setSensor(data);
			} catch (Exception e) {
				e.printStackTrace();
			}
			if(data.isConnected()&&!data.isAlarmOn()){
				data.setStatusMessage("Sensor mute");
			}else if(data.isConnected()&&data.isAlarmOn()){
				data.setStatusMessage("Sensor alarm on");
			}
		}
		}
	}
	/**
	 * Create a new Group.
	 *
	 */
	public void createNewGroup(){
		// Both ID fields start at 0; a start of 0 creates the group with no ports, and any other
		// start must be within 0 to 255 and not above the end.
		groupNameField =new JTextField(4);
		groupNameField.setText("New Group");
		startField=new JTextField(2);
		endField =new JTextField();
		startField.setText("0");
		endField.setText("0");
		startField.setToolTipText("The input value range is 1 - 255");
		endField.setToolTipText("The input value range is 1 - 255. It should be great or equal than above value");
		JPanel panel =new JPanel();
		panel.setLayout(new GridBagLayout());
		int r=0;
		panel.add(new JLabel("Group name: "),new GridBagConstraints(0,r,1,1,0,0,GridBagConstraints.WEST,GridBagConstraints.NONE,new Insets(5,5,5,5),0,0));
		panel.add(groupNameField,new GridBagConstraints(1,r++,1,1,1.0,0,GridBagConstraints.WEST,GridBagConstraints.HORIZONTAL,new Insets(5,5,5,5),0,0));
		
		panel.add(new JLabel("Input ID Range for The Group"),new GridBagConstraints(0,r++,2,1,0,0,GridBagConstraints.WEST,GridBagConstraints.NONE,new Insets(5,5,5,5),0,0));
		panel.add(new JLabel(resources.getString("network.search.start.id.label")),new GridBagConstraints(0,r,1,1,0,0,GridBagConstraints.WEST,GridBagConstraints.NONE,new Insets(5,5,5,5),0,0));
		panel.add(startField,new GridBagConstraints(1,r++,1,1,1.0,0,GridBagConstraints.WEST,GridBagConstraints.HORIZONTAL,new Insets(5,5,5,5),0,0));
		panel.add(new JLabel(resources.getString("network.search.end.id.label")),new GridBagConstraints(0,r,1,1,0,0,GridBagConstraints.WEST,GridBagConstraints.NONE,new Insets(5,5,5,5),0,0));
		panel.add(endField,new GridBagConstraints(1,r++,1,1,1.0,0,GridBagConstraints.WEST,GridBagConstraints.HORIZONTAL,new Insets(5,5,5,5),0,0));
		int result =JOptionPane.showConfirmDialog(parent,panel,"Create group",JOptionPane.YES_NO_OPTION);
		if(result==JOptionPane.NO_OPTION||result==JOptionPane.CLOSED_OPTION){
			return;
		}		
		String name =groupNameField.getText().trim();
		if(name.equals("")){
			return;
		}
		DefaultMutableTreeNode selectedNode = (DefaultMutableTreeNode) netWorkTree.getLastSelectedPathComponent();
		// Sensor id 256 marks a group node for showPopupMenuAt.
		SensorData data =new SensorData(256,name,"Sub","sub Group","");
		final OzoneSensor sensor =new OzoneSensor(data,ICON_SENSOR,ICON_GROUP);
		DefaultMutableTreeNode node = new DefaultMutableTreeNode(sensor);
		try{
			// The server's value is used directly as the new group's id and is stored on both the
			// SensorData and the OzoneSensor.
			int groupId =server.findMaxGroupId();
			data.setGroupId(groupId);
			sensor.setGroupId(groupId);
			GroupData groupData =new GroupData(groupId,name);
			int start =Integer.parseInt(startField.getText());
			int end =Integer.parseInt(endField.getText());
			// Bad numbers show a message and reopen this dialog by a recursive call, which then
			// returns; the same happens for unparsable text in the catch below.
			if(start<0||start>255||end<0||end>255||start>end){
				JOptionPane.showMessageDialog(parent,"Input value invalid.");
				createNewGroup();
				return;
			}
			server.createSensorGroup(groupData);
			allGroupList.addElement(groupData);
			// With start 3 and end 5, ports 3, 4 and 5 are created in the new group.
			if(start!=0){
				createNetworkNodes(node,groupId,start,end);
			}
			// The new group and its ports show up because loadSensor rebuilds the tree from the
			// server.
			loadSensor();			
		}catch(NumberFormatException e){
			JOptionPane.showMessageDialog(parent,"Input value invalid.");
			createNewGroup();
		}catch(Exception e){
			e.printStackTrace();
		}		
	}
	private void createNetworkNodes(DefaultMutableTreeNode node,int groupId,int start,int end){
		try{
			// The range is inclusive; each ID is first removed on the server and then created as
			// "Port i" in this group, so an existing port with that ID ends up in the new group
			// rather than being duplicated. An exception stops the remaining IDs.
			for(int i=start;i<=end;i++){
				System.out.println("Search for port: "+i+" Group ID: "+groupId);
				SensorData portData =new SensorData(i,"Port "+i,"","","");
				portData.setGroupId(groupId);
				new OzoneSensor(portData,ICON_SENSOR,ICON_NOTCONNECT);
				server.removeSensor(i);
				server.createSensor(portData);
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	private void updateGroup(){
		// Builds the group's data from the selected group node's id and name for the settings
		// dialog.
		DefaultMutableTreeNode node = (DefaultMutableTreeNode) netWorkTree.getLastSelectedPathComponent();
		OzoneSensor sensor =(OzoneSensor)node.getUserObject();
		showGroupSettings(new GroupData(sensor.getGroupId(),sensor.getPortName()));
	}
	public void showGroupSettings(GroupData data){
		groupNameField =new JTextField(10);		
		// Logging-interval spinner starting at 10, allowed from 1 to 720 in steps of 1.
		rateField =new JSpinner(new SpinnerNumberModel(10,1,720,1));
		rateField.setToolTipText(resources.getString("prefer.dialog.logging.interval.tooltip"));
		JPanel panel =new JPanel();
		panel.setLayout(new GridBagLayout());
		int r=0;
		panel.add(new JLabel("Group Name: "),new GridBagConstraints(0,r,1,1,0,0,GridBagConstraints.WEST,GridBagConstraints.NONE,new Insets(5,5,5,5),0,0));
		panel.add(groupNameField,new GridBagConstraints(1,r++,1,1,1.0,0,GridBagConstraints.WEST,GridBagConstraints.HORIZONTAL,new Insets(5,5,5,5),0,0));
		panel.add(new JLabel(resources.getString("prefer.dialog.logging.interval.label")),new GridBagConstraints(0,r,1,1,0,0,GridBagConstraints.WEST,GridBagConstraints.NONE,new Insets(5,5,5,5),0,0));
		panel.add(rateField,new GridBagConstraints(1,r++,1,1,1.0,0,GridBagConstraints.WEST,GridBagConstraints.HORIZONTAL,new Insets(5,5,5,5),0,0));
		groupNameField.setText(data.getGroupName());
		int result =JOptionPane.showConfirmDialog(parent,panel,"Group Settings",JOptionPane.YES_NO_OPTION);
		if(result==JOptionPane.NO_OPTION||result==JOptionPane.CLOSED_OPTION){
			return;
		}
		try{
			// The name is stored and sent unchanged, so an empty name is accepted here.
			data.setGroupName(groupNameField.getText());
			server.updateSensorGroup(data);
			int rate =(Integer)rateField.getValue();
			//upgrade all sensor sample rate in the group.
			for(int i=0;i<allSensorList.size();i++){
				OzoneSensor sensor =(OzoneSensor)allSensorList.elementAt(i);
				if(sensor.getGroupId()==data.getGroupId()){
					sensor.getSensorProperties().setSampleRate(rate);
					server.setSensor(sensor);
				}
			}
			
			// Reloads without the built-in test because a test of all sensors is started right
			// below, so only one runs.
			loadSensor(false); //initial sensors from database.
			
			testProgress =new ProgressWindow(parent,"Updating group settings, please wait...");
			new SensorConnectionTestThread(this,allSensorList).start();
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	/**
	 * Delete Group and it's ports. 
	 *
	 */
	public void deleteGroup(){
		// Asks first; a No or closed dialog leaves the group untouched.
		String message =resources.getString("network.group.delete.message");
		String title =resources.getString("network.delete.group");
		int result =JOptionPane.showConfirmDialog(parent,message,title,JOptionPane.YES_NO_OPTION,JOptionPane.WARNING_MESSAGE);		
		if(result==JOptionPane.NO_OPTION||result==JOptionPane.CLOSED_OPTION){
			return;
		}
		try{
			//remove group and ports in the group in database.
			DefaultMutableTreeNode selectedNode = (DefaultMutableTreeNode) netWorkTree.getLastSelectedPathComponent();
			OzoneSensor sensor =(OzoneSensor)selectedNode.getUserObject();
			// Each child port is removed on the server before the group itself is deleted.
			for (int j=0;j<selectedNode.getChildCount();j++){
				DefaultMutableTreeNode node =(DefaultMutableTreeNode)selectedNode.getChildAt(j);
				OzoneSensor data=(OzoneSensor)node.getUserObject();
				server.removeSensor(data.getSensorId());
			}
			parent.getRMILocalServer().deleteSensorGroup(sensor.getGroupId());
		}catch(Exception e){
			e.printStackTrace();
		}
		// The tree is reloaded even if a server call failed, so it shows what the server now
		// holds.
		loadSensor();
		allTreeNodeExpand();
	}
	/**
	 * Rename a group name.
	 *
	 */
	public void renameGroup(){
		DefaultMutableTreeNode selectedNode = (DefaultMutableTreeNode) netWorkTree.getLastSelectedPathComponent();
		OzoneSensor result =(OzoneSensor)selectedNode.getUserObject();		
		String oldName =result.getPortName();
		// A null result means the dialog was cancelled; an empty string is accepted as the new
		// name.
		String newName =(String)JOptionPane.showInputDialog(parent,"Group new name:\n","Rename group",JOptionPane.INFORMATION_MESSAGE,null,null,oldName);
		if(newName==null){
			return;
		}
		try{
			// The server is updated first; the node's label is changed only if that call succeeds,
			// and only the group's subtree is reloaded.
			server.updateSensorGroup(new GroupData(result.getGroupId(),newName));
			((OzoneSensor)selectedNode.getUserObject()).setPortName(newName);
			netWorkModel.reload(selectedNode);
			netWorkTree.validate();
			netWorkTree.repaint();
			allTreeNodeExpand();
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	private void createFileChooser(){
		// One chooser is created and reused, so it keeps its last directory between uses.
		chooser =new JFileChooser();
		chooser.setDialogTitle("Export data sheet");
	}
	private File selectImportFile() throws Exception{
		// Returns null when the dialog is not approved; otherwise the path is built from the
		// chooser's current directory and the chosen file's name.
		String _file ="DataSheet.aql";
		chooser.setFileFilter(new AqlFileFilter());
		int result =chooser.showSaveDialog(parent);
		if(result==JFileChooser.APPROVE_OPTION){
			File file =chooser.getSelectedFile();
			String path = chooser.getCurrentDirectory().getPath();
			path=path+"/"+file.getName();
			return new File(path);
		}else{
			return null;
		}		
	}
	/**
	 * Load all sensors from database.
	 * 
	 *
	 */
	public void loadSensor(){
		// The no-argument form also tests every port after loading.
		loadSensor(true);
	}
	public void loadSensor(boolean test){
		// Both lists are fetched before anything is cleared, so a failing server call leaves the
		// previous tree and sensor list as they were.
		Vector list =new Vector();
		try{
			list =server.findAllSensor();
			allGroupList=server.findAllGroup();
			allSensorList.removeAllElements();
			root.removeAllChildren();
			// Each group becomes a node with sensor id 256 carrying its group id; every sensor
			// whose group id matches becomes a leaf under it and is added to allSensorList.
			for(int i=0;i<allGroupList.size();i++){
				GroupData data =(GroupData)allGroupList.elementAt(i);
				SensorData _data =new SensorData(256,data.getGroupName(),"Sub","sub Group","");
				_data.setGroupId(data.getGroupId());
				OzoneSensor sensor =new OzoneSensor(_data,ICON_SENSOR,ICON_GROUP);
				DefaultMutableTreeNode node =new DefaultMutableTreeNode(sensor);
				root.add(node);
				for(int j=0;j<list.size();j++){
					SensorData sensorData =(SensorData)list.elementAt(j);
					if(sensorData.getGroupId()==data.getGroupId()){
						OzoneSensor _sensor =new OzoneSensor(sensorData,ICON_SENSOR,ICON_NOTCONNECT);
						allSensorList.addElement(_sensor);
						DefaultMutableTreeNode _node =new DefaultMutableTreeNode(_sensor);
						node.add(_node);
					}
				}				
			}
			// Sensors with group id 0 are placed directly under the root; a sensor whose group id
			// is neither 0 nor a known group's id is left out of both the tree and allSensorList.
			for(int j=0;j<list.size();j++){
				SensorData sensorData =(SensorData)list.elementAt(j);
				if(sensorData.getGroupId()==0){
					OzoneSensor data=new OzoneSensor(sensorData,ICON_SENSOR,ICON_NOTCONNECT);
					allSensorList.addElement(data);
					DefaultMutableTreeNode node =new DefaultMutableTreeNode(data);
					root.add(node);
				}
			}
			// The test starts on its own thread, so it may still be running after this method
			// returns.
			if(test){
				testConnections();
			}			
			// reload reports a structure change, which collapses the tree, so every row is
			// expanded again afterward.
			netWorkModel.reload();	
			allTreeNodeExpand();
		}catch(Exception e){
			
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns all Groups in the network.
	 * @return Vector
	 */
	public Vector getAllGroupList(){
		return allGroupList;
	}
	/**
	 * Test all connected ports in the network.
	 * 
	 *
	 */
	public void testConnections(){
		// Tests every port in the last loaded list, behind a progress window.
		testConnection(allSensorList);
	}
	private void testGroupConnection(){
		// Same as refreshGroup: tests the selected group's direct children.
		DefaultMutableTreeNode selectedNode = (DefaultMutableTreeNode) netWorkTree.getLastSelectedPathComponent();
		Vector ports =new Vector();
		for(int j=0;j<selectedNode.getChildCount();j++){
			DefaultMutableTreeNode node =(DefaultMutableTreeNode)selectedNode.getChildAt(j);
			ports.addElement((OzoneSensor)node.getUserObject());
		}
		testProgress =new ProgressWindow(parent,"Testing ports connection, please wait...");
		new SensorConnectionTestThread(this,ports).start();		
	}
	private void testConnection(Vector ports){
		// Each call makes a new progress window and keeps only the newest one in testProgress, the
		// one refreshNetwork disposes; the test thread is given this panel and the list of ports.
		testProgress =new ProgressWindow(parent,"Testing ports connection, please wait...");
		new SensorConnectionTestThread(this,ports).start();
		
	}
	private void refreshSensorConnection(){
		// Starts the test on every port, then reloads the model so the tree is redrawn.
		testConnection(allSensorList);
		netWorkModel.reload();
	}
	/**
	 * Update sensor state data.
	 * @param state SensorStateData.
	 */
	public void updatePortState(SensorStateData state){
		// Only the first port with a matching id is updated and marked connected; a state for an
		// unknown id is ignored. A port reporting standby enables wake-up-all.
		for(int i =0;i<allSensorList.size();i++){
			OzoneSensor sensor =(OzoneSensor)allSensorList.elementAt(i);
			if(sensor.getSensorId()==state.sensorId){
				sensor.setConnected(true);
				if(state.standingBy) wakeUpAllAction.setEnabled(true);
				sensor.updateStatus(state);
				return;
			}
		}
	}
	/**
	 * Set ozone data.
	 * @param reading OzoneData
	 */
	public void setOzoneDataToSensor(OzoneData reading){
		// Every group receives every reading; each GroupData is given the reading whatever its
		// sensor id.
		for(int i =0;i<allGroupList.size();i++){
			GroupData data =(GroupData)allGroupList.elementAt(i);
			data.addOzoneData(reading);
		}
		// The first port with the reading's id takes the data, is checked for alarms and is marked
		// connected.
		for(int i=0;i<allSensorList.size();i++){
			OzoneSensor sensor =(OzoneSensor)allSensorList.elementAt(i);
			if(sensor.getSensorId()==reading.getSensorId()){
				sensor.setOzoneData(reading);
				processAlarmInfo(sensor,reading);
				sensor.setConnected(true);
				break;
			}
		}
		// The all-ports real-time graph gets the reading only while it is open; the tree is then
		// redrawn so the ports' state shows.
		if(networkRealGraphAll!=null&&!networkRealGraphAll.isClosed()) networkRealGraphAll.addOzoneData(reading);
		netWorkTree.revalidate();
		netWorkTree.repaint();
	}	
	
	/**
	 * Alarm timing shared by all sensors: firstAlarmTime of 0 means no alarm run is in progress,
	 * alarmTimeDiff is the time since the run's first alarming reading, and warnAgainTime of -1
	 * lets the first alarm open a dialog at once.
	 */
	private long firstAlarmTime=0;
	private long alarmTimeDiff=0;
	private long warnAgainTime=-1;
	private WarningDialog warningDialog;
	private Thread warningThread;
	private RealViewGraphForAll networkRealGraphAll;
	private LoggedViewGraphForAll allGraphView;
	private AllLoggedDataView exportFrame;

	/**
	 * Readings from ports with the alarm turned off are skipped entirely and do not touch the
	 * shared timing.
	 */
	private void processAlarmInfo(OzoneSensor sensor, OzoneData reading) {
		//sensor alarm setting.
		SensorProperties setting =sensor.getSensorProperties();
		if(!setting.getAlarmOn()){
			return;			
		}
		// Alarms when the value exceeds the upper limit, or exceeds the bottom limit with
		// A2TrigerHigh set, or falls below the bottom limit with it clear; with upper 0.1, bottom
		// 0.05 and A2TrigerHigh set, a reading of 0.07 alarms and 0.03 does not.
		if(reading.getOzone()>setting.getUpLimited()||(reading.getOzone()>setting.getBottomLimited()&&setting.getA2TrigerHigh())||(reading.getOzone()<setting.getBottomLimited()&&!setting.getA2TrigerHigh())){
			Toolkit.getDefaultToolkit().beep();
			// The first alarming reading starts the run; later ones measure their time from it in
			// the readings' timestamp units.
			if(firstAlarmTime==0){
				firstAlarmTime=reading.getTimeStamp();
			}else{
				alarmTimeDiff=reading.getTimeStamp()-firstAlarmTime;
			}
			// A new dialog opens once the run has lasted past warnAgainTime and no dialog is
			// showing; it runs on its own thread so reading processing goes on, and otherwise the
			// sensor is added to the existing dialog.
			if(warnAgainTime<alarmTimeDiff&&(warningDialog==null||!warningDialog.isShowing())){
				warningDialog =new WarningDialog(this,sensor,parent,reading,setting,alarmTimeDiff);
				//we do not want block the thread
				warningThread =new Thread(warningDialog);
				warningThread.start();
			}else{
				if(warningDialog!=null){
					warningDialog.addNewAlarmInfo(sensor);
				}
			}
		}else{
			// Any normal reading from an alarm-enabled port ends the run and resets all three
			// fields, since they are not kept per sensor.
			firstAlarmTime=0;
			alarmTimeDiff=0;
			warnAgainTime=-1;
		}
	}

	public void setWarningTime(long interval){
		// The next dialog waits until the run is interval longer than it is now; with
		// alarmTimeDiff at 60000 and an interval of 300000, warnAgainTime becomes 360000.
		warnAgainTime=alarmTimeDiff+interval;
	}
	public void killThread(){
		// Requires a warning thread to have been started, since warningThread is null before that
		// and after an earlier call.
		warningThread.interrupt();
		warningThread=null;
	}
	private OzoneSensor getSelectedSensor(){
		// Needs a selected node; the callers reached through actionPerformed have already checked
		// that one exists.
		DefaultMutableTreeNode selectedNode = (DefaultMutableTreeNode) netWorkTree.getLastSelectedPathComponent();
		return (OzoneSensor)selectedNode.getUserObject();
	}	
	public void showNetworkRealGraph(){
		System.out.println("Show all ports graphics view in a window");
		// Keeps a single all-ports graph frame, made again only when missing or closed;
		// setOzoneDataToSensor also feeds it readings.
		if(networkRealGraphAll==null||networkRealGraphAll.isClosed()){
			networkRealGraphAll =new RealViewGraphForAll(parent,allSensorList);
			parent.addFrameToDesktop(networkRealGraphAll);
		}
		networkRealGraphAll.setFrameSelected(true);
	}
	public void showNetworkRealTable(){
		System.out.println("Show all ports table view in a window");
		// The table frame is handed to the parent through addRealViewForAllSensor instead of
		// addFrameToDesktop, and refreshNetwork refreshes its table.
		if(realTableViewForAll==null||realTableViewForAll.isClosed()){
			realTableViewForAll =new RealTimeViewForAll(parent,allSensorList);
			parent.addRealViewForAllSensor(realTableViewForAll);
		}
		realTableViewForAll.setFrameSelected(true);
	}
	public void showNetworkLogGraph(){
		System.out.println("Show all ports logged graphics view in a window");
		if(allGraphView==null||allGraphView.isClosed()){
			allGraphView =new LoggedViewGraphForAll(parent,allSensorList);
			parent.addFrameToDesktop(allGraphView);
		}
		allGraphView.setFrameSelected(true);
	}
	public void showNetworkLogTable(){
		System.out.println("Show all ports logged table view in a window");
		// The logged-data frame is started on its own thread before being added to the desktop,
		// and is made again only when missing or closed.
		if(exportFrame==null||exportFrame.isClosed()){
			String message =resources.getString("main.frame.load.data.message");
			exportFrame =new AllLoggedDataView(parent);
			new Thread(exportFrame).start();
			parent.addFrameToDesktop(exportFrame);
		}
		exportFrame.setFrameSelected(true);
	}
	public void showRealEachPort(){
		// Opens a real-time frame for every loaded port that has none open, connected or not.
		for(int i=0;i<allSensorList.size();i++){
			OzoneSensor sensor =(OzoneSensor)allSensorList.elementAt(i);		
			if(!sensor.isRealViewOpened()){		
				createRealTimeVeiw(sensor);
			}
		}
		
	}
	
	public void createRealTimeVeiw(OzoneSensor sensor){
		CurrentViewFrame frame= new CurrentViewFrame(parent,sensor);
		parent.addFrameToDesktop(frame);
		frame.setFrameSelected(true);
		// The flag makes initSensorFunction disable the Display item for this port.
		sensor.setRealViewOpened(true);
	}
	
	private void createGraphView(OzoneSensor sensor){
		HistroyViewFrame frame = new HistroyViewFrame(parent,sensor);
		parent.addFrameToDesktop(frame);
		frame.setFrameSelected(true);
		// Setting the flag disables the logged-graph item for this port in its popup.
		sensor.setGraphViewOpened(true);
	}
	private void createTableView(OzoneSensor sensor){
		ExportFileFrame frame =new ExportFileFrame(parent,sensor);
		// The table frame runs on its own thread, then the port is flagged so its table item is
		// disabled.
		new Thread(frame).start();
		parent.addFrameToDesktop(frame);
		frame.setFrameSelected(true);
		sensor.setTableViewOpened(true);
	}	
	private void startDataLogging(){
		OzoneSensor sensor=getSelectedSensor();
		// Toggles logging for the selected port after asking; the stop message is set only for
		// connected ports, the start message regardless of connection.
		if(sensor.isLoggingStarted()){
			int result =getConfirmation("Are you sure you want to stop data logging?","Data Logging");
			if(result ==JOptionPane.OK_OPTION){
				sensor.setLoggingStarted(false,parent);
				if(sensor.isConnected()) sensor.setStatusMessage("Data logging stopped");
			}
		} else {
			int result =getConfirmation("Are you sure you want to start data logging?","Data Logging");
			if(result ==JOptionPane.OK_OPTION){
				sensor.setLoggingStarted(true,parent);
				sensor.setStatusMessage("Data logging started");
			}			
		}
		messageField.setText("");
		refreshNetwork();
	}
	private int getConfirmation(String message,String title){
		// Returns YES_OPTION, NO_OPTION or CLOSED_OPTION; callers compare with OK_OPTION or
		// YES_OPTION, which have the same value in JOptionPane.
		return JOptionPane.showConfirmDialog(parent,message,title,JOptionPane.YES_NO_OPTION,JOptionPane.WARNING_MESSAGE);		
	}
	private void setSensorStandBy(){
		OzoneSensor sensor=getSelectedSensor();	
		// Flips the flag first, then sends IDLE to stand by or POWER_ON to wake, updating the
		// item's label to the opposite action; no dispatcher pause is used for a single port.
		sensor.setStandBy(!sensor.isStandingBy());
		try{
			if(sensor.isStandingBy()){
				standByItem.setText("Wake Up");
				SensorCommand.sendCommand(new SensorCommand(Command.IDLE,sensor));
			}else{
				standByItem.setText("Standby");
				SensorCommand.sendCommand(new SensorCommand(Command.POWER_ON,sensor)); //wake up
			}
			parent.refreshRealViewFunction();
		}catch(Exception e){
			e.printStackTrace();
		}
		refreshNetwork();
	}	
	
	private void setSensorAlarmMute(OzoneSensor sensor){
		// Flips the alarm setting in the port's properties and saves the port; a failed save is
		// only printed.
		boolean alarmOn =sensor.getSensorProperties().getAlarmOn();
		sensor.getSensorProperties().setAlarmOn(!alarmOn);
		try {
			server.setSensor(sensor);
			parent.refreshRealViewFunction();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	private void showSensorProperties(){
		// Opens the properties dialog for the selected port and positions it through
		// ComponentHelper.
		OzoneSensor selectedSensor =getSelectedSensor();
		SensorPropertiesDialog dialog =new SensorPropertiesDialog(parent,selectedSensor);
		ComponentHelper.setComponentLocation(dialog);
	}
	private void doConnectionTest(OzoneSensor sensor){
		// Tests just this one port behind a progress window.
		Vector ports =new Vector();
		ports.addElement(sensor);
		testConnection(ports);
		refreshNetwork();
	}
	/**
	 * Returns all sensors in network.
	 * @return
	 */
	public Vector getAllSensorList(){
		return allSensorList;
	}
	private void removeSensor(){
		// Reads the selected port before asking, then removes it from the server by the selected
		// port's id after confirmation.
		OzoneSensor selectedSensor =(OzoneSensor)((DefaultMutableTreeNode) netWorkTree.getLastSelectedPathComponent()).getUserObject();
		String message =resources.getString("network.delete.node.message");
		String title =resources.getString("network.delete.port");
		int result =JOptionPane.showConfirmDialog(parent,message,title,JOptionPane.YES_NO_OPTION,JOptionPane.WARNING_MESSAGE);		
		if(result==JOptionPane.NO_OPTION||result==JOptionPane.CLOSED_OPTION){
			return;
		}
		try {
			parent.getRMILocalServer().removeSensor(getSelectedSensor().getSensorId());
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The tree is reloaded even when the removal failed.
		loadSensor();
		
	}
	/**
	 * Show the dialog to add a new port.
	 * 
	 *
	 */
	public void addNewSensor(){
		try{
			// The dialog is preset to the selected node's group id, or 0 when nothing is selected;
			// it is given this panel, and addSensorToNetwork reloads from the server.
			int groupId =0;
			if(!netWorkTree.isSelectionEmpty()){
				DefaultMutableTreeNode node =(DefaultMutableTreeNode) netWorkTree.getLastSelectedPathComponent();
				OzoneSensor sensor =(OzoneSensor)node.getUserObject();
				groupId =sensor.getGroupId();
			}
			ComponentHelper.setComponentLocation(new SensorCreationDialog(parent,"1",allGroupList,groupId,this));
		}catch (Exception e) {
			e.printStackTrace();
		}		
	}
	/**
	 * Add new sensor to network.
	 * @param data Sensor data
	 */
	public void addSensorToNetwork(SensorData data){
		// Reloads the whole tree from the server, including a connection test, instead of
		// inserting the given data.
		loadSensor();
	}
	
	private void startAllDataLogging(){
		// Any answer other than Yes, including closing the dialog, cancels.
		int result =getConfirmation("Are you sure you want to START ALL ports data logging?","Data logging");
		if(result !=JOptionPane.YES_OPTION){
			return;
		}
		allDataLoggingStarted =true;
		// Only ports not already logging are switched on; status text is set only on connected
		// ones.
		for(int i=0;i<allSensorList.size();i++){
			OzoneSensor sensor =(OzoneSensor)allSensorList.elementAt(i);
			if(!sensor.isLoggingStarted()){
				sensor.setLoggingStarted(true,parent);
				if(sensor.isConnected()) sensor.setStatusMessage("Data logging started");
			}
		}
		// Top-level nodes are flagged as logging with no parent frame passed, so group popups then
		// offer Stop Data Logging.
		for(int i=0;i<root.getChildCount();i++){
			DefaultMutableTreeNode node =(DefaultMutableTreeNode)root.getChildAt(i);
			OzoneSensor sensor =(OzoneSensor)node.getUserObject();
			sensor.setLoggingStarted(allDataLoggingStarted,null);					
		}
		
		startAllLoggingAction.setEnabled(!allDataLoggingStarted);
		stopAllLoggingAction.setEnabled(allDataLoggingStarted);
		messageField.setText("All ports data logging now...");
		parent.refreshRealViewFunction();
	}
	
	private void stopAllDataLogging(){
		int result =getConfirmation("Are you sure you want to STOP ALL ports data logging?","Data logging");
		if(result !=JOptionPane.YES_OPTION){
			return;
		}
		allDataLoggingStarted =false;
		// Every port is switched off, including those already stopped, before the top-level nodes
		// are cleared too.
		for(int i=0;i<allSensorList.size();i++){
			OzoneSensor sensor =(OzoneSensor)allSensorList.elementAt(i);
			sensor.setLoggingStarted(allDataLoggingStarted,parent);
			if(sensor.isConnected()) sensor.setStatusMessage("Data logging stopped");
		}
		for(int i=0;i<root.getChildCount();i++){
			DefaultMutableTreeNode node =(DefaultMutableTreeNode)root.getChildAt(i);
			OzoneSensor sensor =(OzoneSensor)node.getUserObject();
			sensor.setLoggingStarted(allDataLoggingStarted,null);					
		}
		// Clears whatever the command dispatcher still holds queued once logging has stopped.
		CommandDispather.clearDispather();
		startAllLoggingAction.setEnabled(true);
		stopAllLoggingAction.setEnabled(false);
		messageField.setText("All ports data logging Stopped");
		parent.refreshRealViewFunction();
	}
	
	private void doStandByAll(){
		// Any answer other than Yes cancels.
		int result =getConfirmation("Are you sure you want ALL Sensors go to stand by?","Stand by");
		if(result !=JOptionPane.YES_OPTION){
			return;
		}
		try{
			allStandby =true;
			// The dispatcher is paused and given 200 ms to finish its current command before the
			// standby command is queued.
			CommandDispather.pauseDispather(); //lock up command dispather.
			try{Thread.sleep(200);}catch(Exception e){} //let the command dispather finish sending command.
			// A single IDLE command is built from the root's OzoneSensor rather than one per port;
			// the flags below are then set on every port and every top-level node.
			OzoneSensor sensor =(OzoneSensor)root.getUserObject();
			SensorCommand.sendCommand(new SensorCommand(Command.IDLE,sensor));
			messageField.setText("All ports standing by now...");
			for(int i=0;i<allSensorList.size();i++){
				OzoneSensor _sensor =(OzoneSensor)allSensorList.elementAt(i);
				_sensor.setStandBy(allStandby);
			}
			for(int i=0;i<root.getChildCount();i++){
				DefaultMutableTreeNode node =(DefaultMutableTreeNode)root.getChildAt(i);
				OzoneSensor _sensor =(OzoneSensor)node.getUserObject();
				_sensor.setStandBy(allStandby);					
			}
			standByAllAction.setEnabled(false);
			wakeUpAllAction.setEnabled(true);
			parent.refreshRealViewFunction();
			CommandDispather.continueDispather();//back commandDispather to work.	
			refreshNetwork();
		}catch(Exception e){e.printStackTrace();}
		
	}
	private void doWakeUpAll(){
		// Mirror of doStandByAll: one POWER_ON command built from the root's OzoneSensor, then
		// every port and top-level node is marked awake.
		int result =getConfirmation("Are you sure you want ALL ports wake up?","Wake up");
		if(result !=JOptionPane.YES_OPTION){
			return;
		}
		try{
			allStandby =false;
			
			CommandDispather.pauseDispather(); //lock up command dispather.
			try{Thread.sleep(200);}catch(Exception e){} //let the command dispather finish sending command.
			OzoneSensor sensor =(OzoneSensor)root.getUserObject();
			SensorCommand.sendCommand(new SensorCommand(Command.POWER_ON,sensor)); //wake up
			messageField.setText("");
			for(int i=0;i<allSensorList.size();i++){
				OzoneSensor _sensor =(OzoneSensor)allSensorList.elementAt(i);
				_sensor.setStandBy(allStandby);
			}
			for(int i=0;i<root.getChildCount();i++){
				DefaultMutableTreeNode node =(DefaultMutableTreeNode)root.getChildAt(i);
				OzoneSensor _sensor =(OzoneSensor)node.getUserObject();
				_sensor.setStandBy(allStandby);					
			}
			standByAllAction.setEnabled(true);
			wakeUpAllAction.setEnabled(false);
			parent.refreshRealViewFunction();
			CommandDispather.continueDispather();
			refreshNetwork();
		}catch(Exception e){e.printStackTrace();}
	}
	private void doMuteAllSensor(){
		// The question depends on allAlarmOn, which initNetworkFunction recomputes from connected
		// ports each time the root popup opens.
		String message ="Are you sure you want ALL ports alarm mute?";
		String title ="Mute Alarm";
		if(!allAlarmOn){
			message ="Are you sure you want ALL ports alarm on?";
			title ="Alarm on";
		}
		int result =getConfirmation(message,title);
		if(result !=JOptionPane.YES_OPTION){
			return;
		}
		// The new state is applied to and saved for every loaded port, connected or not; a failed
		// save is printed and the loop continues.
		allAlarmOn =!allAlarmOn;
		for(int i=0;i<allSensorList.size();i++){
			OzoneSensor sensor =(OzoneSensor)allSensorList.elementAt(i);
			sensor.setAlarmOn(allAlarmOn);
			try {
				server.setSensor(sensor);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * Create a new group to search all ports in the entire network.
	 *
	 */
	public void searchEntireNetwork(){  
		//create a new group and assign all ports in the network to it.
		try{
			// The group is created on the server, named "New Group" plus its id, before the range
			// is asked for, so cancelling the search leaves that empty group.
			SensorData data =new SensorData(256,"New Group","Sub","sub Group","");
			OzoneSensor sensor =new OzoneSensor(data,ICON_SENSOR,ICON_GROUP);			
			int groupId =server.findMaxGroupId();
			data.setGroupId(groupId);
			sensor.setGroupId(groupId);
			GroupData groupData =new GroupData(groupId,"New Group "+groupId);
			server.createSensorGroup(groupData);
			searchPorts(sensor);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	/**
	 * Search Ports in the network with given ID range.
	 *
	 */
	public void searchPorts(OzoneSensor group){	
		// Both IDs must parse and lie within 1 to 255; otherwise a message is shown and this
		// dialog reopens by a recursive call.
		JTextField startInput =new JTextField(2);
		startInput.setToolTipText("The input value range is 1 - 255");
		JTextField endInput =new JTextField();
		endInput.setToolTipText("The input value range is 1 - 255. It should be great or equal than above value");
		JPanel panel = new JPanel();
		panel.setLayout(new GridBagLayout());
		panel.setBorder(new TitledBorder(resources.getString("network.search.range.title")));
		int r = 0;
		panel.add(new JLabel(resources.getString("network.search.start.id.label")),new GridBagConstraints(0,r,1,1,0.0,0.0,GridBagConstraints.WEST,GridBagConstraints.NONE,new Insets(5,5,5,5),0,0));
		panel.add(startInput,new GridBagConstraints(1,r++,1,1,1.0,0.0,GridBagConstraints.WEST,GridBagConstraints.HORIZONTAL,new Insets(5,5,5,5),0,0));
		panel.add(new JLabel(resources.getString("network.search.end.id.label")),new GridBagConstraints(0,r,1,1,0.0,0.0,GridBagConstraints.WEST,GridBagConstraints.NONE,new Insets(5,5,5,5),0,0));
		panel.add(endInput,new GridBagConstraints(1,r++,1,1,1.0,0.0,GridBagConstraints.WEST,GridBagConstraints.HORIZONTAL,new Insets(5,5,5,5),0,0));	
		
		int result =JOptionPane.showConfirmDialog(parent,panel,"Search network",JOptionPane.OK_CANCEL_OPTION);
		if(result==JOptionPane.CANCEL_OPTION||result==JOptionPane.CLOSED_OPTION){
			return;
		}
		try{
			int start =Integer.parseInt(startInput.getText());
			int end =Integer.parseInt(endInput.getText());
			if(start<1||start>255||end<1||end>255){
				JOptionPane.showMessageDialog(parent,"Input value invalid.");
				searchPorts(group);
			}else{
				// A valid range starts a SearchNetworkThread for the group's id and returns
				// without waiting for it.
				new SearchNetworkThread(parent,start,end,group.getGroupId()).start();
			}
		}catch(NumberFormatException e){
			JOptionPane.showMessageDialog(parent,"Input value invalid.");
			searchPorts(group);
		}
	}
	
	/**
	 * Refresh the entire sensor tree in the network.
	 *
	 */
	public void refreshNetwork(){
		// The selection path is read first and set again after the progress window is disposed, so
		// the selection survives the refresh.
		TreePath path =netWorkTree.getSelectionPath();
		if(testProgress!=null) testProgress.dispose();
		netWorkTree.setSelectionPath(path);
		netWorkTree.validate();
		netWorkTree.repaint();
		if(realTableViewForAll!=null) realTableViewForAll.refreshTable();
		
		// Each group repaints through its GroupData, in the list from the last loadSensor.
		for(int i=0;i<allGroupList.size();i++){
			GroupData data =(GroupData)allGroupList.elementAt(i);
			data.groupRepaint();
		}
		// With no selection the popup would have no target, so it is hidden.
		if(netWorkTree.isSelectionEmpty()){
			popup.setVisible(false);
			popup.validate();
			popup.repaint();
		}
		allTreeNodeExpand();
	}
	
	
	private void allTreeNodeExpand(){
		// The loop re-reads getRowCount on every pass, so rows revealed by expanding an earlier
		// row are also reached; expanding group row 1 to show three ports moves the next group
		// from row 2 to row 5, and it is still visited.
		int num =netWorkTree.getRowCount();
		for(int i=0;i<netWorkTree.getRowCount();i++){
			netWorkTree.expandRow(i);
		}
	}
	private void showPopupMenu(MouseEvent e){
			Point p=e.getPoint();			
			// Clicking empty space selects the nearest row, so the popup always has a node to act
			// on.
			TreePath path=netWorkTree.getClosestPathForLocation(p.x,p.y);
			netWorkTree.setSelectionPath(path);
			Object node = path.getLastPathComponent();			
			showPopupMenuAt(p);
	}
	private void showPopupMenuAt(Point p){
		DefaultMutableTreeNode selectedNode = (DefaultMutableTreeNode)netWorkTree.getLastSelectedPathComponent();
		OzoneSensor sensor =(OzoneSensor)selectedNode.getUserObject();
		// Sensor id 0 picks the root menus and 256 the group menus; any other id gets the port
		// menus only for leaves, otherwise the popup keeps its previous contents.
		if(sensor.getSensorId()==0){
			initNetworkFunction();
		}else if(sensor.getSensorId()==256){
			initGroupFunction();
		}else{
			if(netWorkTree.getModel().isLeaf(selectedNode)){
				initSensorFunction(sensor);			
			}
		}
		popup.show(netWorkTree,p.x,p.y);
	}	
	private void initSensorFunction(OzoneSensor data){
		// The popup is cleared and rebuilt each time because the same items are shared by every
		// port.
		popup.removeAll();
		popup.add(portActionMenu);
		popup.addSeparator();
		popup.add(portViewMenu);
		
		// Display is off when the port's real-time view is already open or the port is not
		// connected; the logged views are off while open.
		if(data.isRealViewOpened()||!data.isConnected()){
			realViewItem.setEnabled(false);
		}else{
			realViewItem.setEnabled(true);
		}
		if(data.isGraphViewOpened()){
			graphViewItem.setEnabled(false);
		}else{
			graphViewItem.setEnabled(true);
		}
		if(data.isTableViewOpened()){
			tableViewItem.setEnabled(false);
		}else{
			tableViewItem.setEnabled(true);
		}
		if(data.isStandingBy()){
			standByItem.setText("Wake Up");
		}else{
			standByItem.setText("Standby");
		}
		// Standby or Wake Up is offered only for connected ports.
		standByItem.setEnabled(data.isConnected());
		popup.addSeparator();
		popup.add(propertiesItem);
	}
	private void initNetworkFunction(){		
		popup.removeAll();
		popup.add(rootActionMenu);
		popup.addSeparator();
		popup.add(rootDataMenu);
		// allStart ANDs every port's logging flag, so an empty list gives true and shows the
		// stop-all action; anyConnected ORs connection state and gates the start-all and
		// standby-all items.
		boolean allStart =true;
		boolean anyConnected =false;
		for(int i=0;i<allSensorList.size();i++){
			OzoneSensor sensor =(OzoneSensor)allSensorList.elementAt(i);
			allStart &=sensor.isLoggingStarted();
			anyConnected |=sensor.isConnected();
		}
		if(allStart){
			startAllItem.setAction(stopAllLoggingAction);
		}else{
			startAllItem.setAction(startAllLoggingAction);
		}
		if(allStandby){
			standByAllItem.setAction(wakeUpAllAction);
		}else{
			standByAllItem.setAction(standByAllAction);
		}
		// Only connected ports count toward allAlarmOn, and none connected leaves it true.
		allAlarmOn =true;
		for(int i=0;i<allSensorList.size();i++){
			OzoneSensor sensor =(OzoneSensor)allSensorList.elementAt(i);
			if(sensor.isConnected()){
				allAlarmOn &=sensor.isAlarmOn();
			}
		}
		// A root with no children has nothing to reload or show in a table.
		if(root.isLeaf()){
			refreshNetworkTreeAction.setEnabled(false);
			realTableViewAllAction.setEnabled(false);
		}else{
			refreshNetworkTreeAction.setEnabled(true);
			realTableViewAllAction.setEnabled(true);
		}
		startAllItem.setEnabled(anyConnected);
		standByAllItem.setEnabled(anyConnected);
	}
	private void initGroupFunction(){
		popup.removeAll();
		DefaultMutableTreeNode selectedNode = (DefaultMutableTreeNode) netWorkTree.getLastSelectedPathComponent();
		OzoneSensor sensor =(OzoneSensor)selectedNode.getUserObject();
		//disable action if group is leaf.
		if(selectedNode.isLeaf()){
			groupRealViewAction.setEnabled(false);
			groupRefreshAction.setEnabled(false);
			groupDataLoggingItem.setEnabled(false);
			groupStandbyItem.setEnabled(false);
		}else{
			groupRealViewAction.setEnabled(true);
			groupRefreshAction.setEnabled(true);
			groupDataLoggingItem.setEnabled(true);
			groupStandbyItem.setEnabled(true);
		}		
		popup.add(groupActionMenu);
		popup.addSeparator();
		popup.add(groupViewMenu);		
		
		// An open group view disables its item; the logged-view item keeps its previous state on
		// an empty group because it is set only when the group has children.
		if(sensor.isRealViewOpened()){
			groupRealViewAction.setEnabled(false);
		}else{
			if(!selectedNode.isLeaf()){
				groupRealViewAction.setEnabled(true);
			}			
		}
		if(sensor.isGraphViewOpened()){
			loggedGroupViewItem.setEnabled(false);
		}else{
			if(!selectedNode.isLeaf()){
				loggedGroupViewItem.setEnabled(true);
			}
		}
		// Scans allSensorList rather than the tree; a group with 1 connected port out of 4 gives
		// true.
		boolean combine = isTheGroupHasConnected(sensor.getGroupId());
		if(sensor.isLoggingStarted()){
			groupDataLoggingItem.setText("Stop Data Logging");
		}else{
			groupDataLoggingItem.setText("Start Data Logging");
		}
		if(sensor.isStandingBy()){
			groupStandbyItem.setText("Wake Up");
		}else{
			groupStandbyItem.setText("Standby");
		}	
		popup.addSeparator();
		popup.add(groupSettingAction);
		
		// These three settings override the leaf and open-view checks above: the real-time view,
		// logging and standby are enabled exactly when the group has a connected port.
		groupRealViewAction.setEnabled(combine);
		groupDataLoggingItem.setEnabled(combine);
		groupStandbyItem.setEnabled(combine);
	}
	
	/**
	 * Check current network if there is any ports connected or not.
	 * @return TRUE or FALSE
	 */
	public boolean isThereSensorConnected(){
		// ORs the connection flag across all loaded ports; an empty list gives false.
		boolean result =false;
		for(int i=0;i<allSensorList.size();i++){
			OzoneSensor sensor =(OzoneSensor)allSensorList.elementAt(i);
			result |=sensor.isConnected();
		}
		return result;
	}
	/**
	 * Returns true if the group has a connected port in it.
	 * @param groupId group ID
	 * @return boolean
	 */
	public boolean isTheGroupHasConnected(int groupId){
		// Matches ports by group id in allSensorList; a group with no loaded ports gives false.
		boolean result =false;
		for(int j=0;j<allSensorList.size();j++){
			OzoneSensor data =(OzoneSensor)allSensorList.elementAt(j);
			if(data.getGroupId()==groupId){
				result|=data.isConnected();
			}
		}
		return result;
	}
	private boolean isTheGroupAllStart(DefaultMutableTreeNode selectedNode){
		// ANDs the children's logging flags; a group with no children gives true.
		boolean result =true;
		for (int j=0;j<selectedNode.getChildCount();j++){
			DefaultMutableTreeNode node =(DefaultMutableTreeNode)selectedNode.getChildAt(j);
			OzoneSensor data=(OzoneSensor)node.getUserObject();
			result&=data.isLoggingStarted();
		}
		return result;
	}
	private boolean isTheGroupAllStandby(DefaultMutableTreeNode selectedNode){
		// ANDs the children's standby flags; a group with no children gives true.
		boolean result =true;
		for (int j=0;j<selectedNode.getChildCount();j++){
			DefaultMutableTreeNode node =(DefaultMutableTreeNode)selectedNode.getChildAt(j);
			OzoneSensor data=(OzoneSensor)node.getUserObject();
			result&=data.isStandingBy();
		}
		return result;
	}
	private boolean isTheGroupAllAlarmOn(DefaultMutableTreeNode selectedNode){
		// ANDs the children's alarm flags; alarmOffGroup inverts this to pick the new state, and a
		// group with no children gives true.
		boolean result =true;
		for (int j=0;j<selectedNode.getChildCount();j++){
			DefaultMutableTreeNode node =(DefaultMutableTreeNode)selectedNode.getChildAt(j);
			OzoneSensor data=(OzoneSensor)node.getUserObject();
			result&=data.isAlarmOn();
		}
		return result;		
	}
	/**
	 * Returns the name of the sensor with the given ID.
	 * @param sensorId sensorID
	 * @return String the name user defined.
	 */
	public String getSensorName(int sensorId){
		// Returns the display text of the first port with that id, or an empty string when none
		// matches.
		for(int i=0;i<allSensorList.size();i++){
			OzoneSensor sensor =(OzoneSensor)allSensorList.elementAt(i);
			if(sensor.getSensorId()==sensorId){
				return sensor.toString();
			}
		}
		return "";
	}
	private void doSetNetworkID(){
		// Opens the port-id dialog and positions it through ComponentHelper.
		ComponentHelper.setComponentLocation(new ChangePortIdDialog(parent,null));		
	}
	/**
	 * Handle the components actions.
	 */
	public void actionPerformed(ActionEvent e){
		// With nothing selected the popup is hidden and no handler runs, since every branch below
		// works on the selected node.
		if(netWorkTree.isSelectionEmpty()){
			popup.setVisible(false);
			popup.validate();
			popup.repaint();
			return;
		}
		OzoneSensor sensor=getSelectedSensor();
		// A command with no matching branch is only printed.
		String command =e.getActionCommand();
		if(command.equals(DATA_LOGGING_ALL)){
			startAllDataLogging();
		}else if(command.equals(REAL_VIEW_CMD)){
			createRealTimeVeiw(sensor);
		}else if(command.equals(GRAPH_VIEW_CMD)){
			createGraphView(sensor);
		}else if(command.equals(TABLE_VIEW_CMD)){
			createTableView(sensor);
		}else if(command.equals(MUTE_ALARM_CMD)){
			setSensorAlarmMute(sensor);
		}else if(command.equals(ADD_SENSOR_CMD)){
			addNewSensor();
		}else if(command.equals(STAND_BY_ALL)){
			doStandByAll();
		}else if(command.equals(CONNECTION_TEST_CMD)){
			doConnectionTest(sensor);
		}else if(command.equals(GROUP_DATALOGGING_CMD)){
			startGroupDataLogging(sensor);
		}else if(command.equals(GROUP_LOG_VIEW_CMD)){
			showGroupLoggedView();
		}else if(command.equals(GROUP_STANDBY_CMD)){
			standbyGroup(sensor);
		}else if(command.equals(GROUP_ALARM_OFF_CMD)){
			alarmOffGroup(sensor);
		}else if(command.equals(SEARCH_PORT_CMD)){
			searchPorts(sensor);
		}else{
			System.out.println("The command is :"+command);
		}
		// Runs after every handled command so a disposed progress window, changed flags and labels
		// are shown at once.
		refreshNetwork();
	}

}
