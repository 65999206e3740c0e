/*
 * Internal frame that lists every sensor's stored settings, fetched from the local server, in a
 * single-selection table. initComp adds a window-menu entry, builds the table and button row, then
 * sizes and shows the frame, so constructing it is enough to display it. Print and Export are
 * created disabled; Close and the frame's close control both remove the menu entry through
 * performClose.
 */
package com.braratec.local.client;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JInternalFrame;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.InternalFrameAdapter;
import javax.swing.event.InternalFrameEvent;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumn;

public class DatabasePortPropertiesFrame extends JInternalFrame {

    private AeroQualMainFrame parent;
    private PortPropertiesTableModel model;
    private Vector dataList;
    private JMenuItem menuItem;

    /**
     * Errors from initComp are only printed, so the frame may be left partly built.
     */
    public DatabasePortPropertiesFrame(AeroQualMainFrame parent) {
        super("", true, true, true, true);
        this.parent = parent;
        try {
            initComp();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initComp() throws Exception {
        // Title and menu text are fixed strings rather than resource-bundle lookups.
        setTitle("Stored S900 settings");
        setFrameIcon(new ImageIcon(getClass().getResource("/resources/sensorhead.GIF")));
        getContentPane().setLayout(new GridBagLayout());
        menuItem = new JMenuItem("Stored S900 settings");
        menuItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                setFrameSelected(true);
                // Focuses the frame itself, since this frame has no input field.
                requestFocus();
            }
        });
        parent.addWindowMenuItem(menuItem);
        addInternalFrameListener(new InternalFrameAdapter() {
            public void internalFrameClosing(InternalFrameEvent event) {
                performClose();
            }
        });

        getContentPane().add(buildTablePanel(), new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.WEST,
                GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
        getContentPane().add(buildButtonPanel(), new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
                GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));

        // The size is fixed at 780x400 rather than packed; show makes the frame visible as soon as
        // it is constructed.
        setSize(780, 400);
        show();
    }

    private JPanel buildTablePanel() {
        JPanel panel = new JPanel();
        panel.setLayout(new BorderLayout());
        JTable table = new JTable();
        // With auto-creation off, only the columns added in the loop below appear; each
        // TableColumn's model index k binds it to model column k.
        table.setAutoCreateColumnsFromModel(false);
        // Starts empty so that, if the server call throws, the model still gets an empty list and
        // the table shows no rows after the error dialog.
        dataList = new Vector();
        try {
            dataList = parent.getRMILocalServer().findAllSensor();
        } catch (Exception e) {
            e.printStackTrace();
            JOptionPane.showMessageDialog(parent, e.getMessage(), parent.getResourceBundle().getString("title.warning"),
                    JOptionPane.ERROR_MESSAGE);
        }

        model = new PortPropertiesTableModel(dataList, null);
        table.setModel(model);
        table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

        for (int k = 0; k < model.getColumnCount(); k++) {
            DefaultTableCellRenderer renderer = new DefaultTableCellRenderer();
            int width = 100;
            // The first column is 60 px and the rest are 100 px each; with four model columns,
            // that is 60 + 3 * 100 = 360 px of initial width.
            if (k == 0) {
                width = 60;
            }
            table.addColumn(new TableColumn(k, width, renderer, null));
        }
        // Asks for a viewport tall enough for 15 rows at the current row height.
        table.setPreferredScrollableViewportSize(new Dimension(table.getWidth(), table.getRowHeight() * 15));
        // Header drags and resizes do not repaint the table body until they finish.
        table.getTableHeader().setUpdateTableInRealTime(false);
        panel.add(new JScrollPane(table), BorderLayout.CENTER);

        return panel;
    }

    private JPanel buildButtonPanel() {
        JPanel panel = new JPanel();
        panel.setLayout(new GridBagLayout());

        JButton btnPrint = new JButton("Print...");
        btnPrint.setMnemonic('P');
        // Print and Export get no listeners and stay disabled.
        btnPrint.setEnabled(false);
        panel.add(btnPrint, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
                GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));

        JButton btnExport = new JButton("Export...");
        btnExport.setMnemonic('E');
        btnExport.setEnabled(false);
        panel.add(btnExport, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
                GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));

        JButton btnCancel = new JButton("Close");
        btnCancel.setMnemonic('C');
        btnCancel.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                // dispose does not fire the closing event, so performClose is called directly to
                // remove the menu entry.
                performClose();
                dispose();
            }
        });
        panel.add(btnCancel, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
                GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));

        return panel;
    }

    protected void performClose() {
        parent.removeWindowMenuItem(menuItem);
    }

    /**
     * A PropertyVetoException from setSelected is swallowed, leaving the selection unchanged.
     */
    public void setFrameSelected(boolean flag) {
        try {
            setSelected(flag);
        } catch (Exception e) {
        }
    }
}
