/*
 * Modal dialog that edits a GraphicsPanel's configuration. The constructor casts the parent frame
 * to AeroQualMainFrame to get its resource bundle. It then builds a GraphConfigurePanel filled
 * with the graph's current configuration, above a row of Save and Cancel buttons. Save copies the
 * panel's configuration back to the graph and closes the dialog; Cancel closes without touching
 * the graph.
 */
package com.braratec.local.client.util;

import com.braratec.local.client.AeroQualMainFrame;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;

public class GraphConfigureDialog
    extends JDialog{
  
  private GraphicsPanel graph;
  private GraphConfigurePanel gPanel;
  private ResourceBundle resources;
  private boolean groupView;

  public GraphConfigureDialog(JFrame parent, GraphicsPanel graph){
    // Defaults to the non-group view.
    this(parent, graph, false);
  }

  public GraphConfigureDialog(JFrame parent, GraphicsPanel graph, boolean isGroupView){
    super(parent, true);

    // parent must be an AeroQualMainFrame, or the cast throws ClassCastException.
    resources = ((AeroQualMainFrame)parent).getResourceBundle();

    this.graph = graph;
    groupView = isGroupView;
    initComponent();
    // Packing after the components are added sizes the dialog to fit them.
    pack();
  }

  private void initComponent(){

    this.setTitle(resources.getString("graph.configuration.title"));
    this.getContentPane().setLayout(new GridBagLayout());
    
    gPanel = new GraphConfigurePanel(resources, groupView);
    // Row 0 takes all spare space in both directions; the button row below has zero vertical
    // weight, so it keeps its preferred height and only stretches sideways.
    this.getContentPane().add(gPanel, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0
            ,GridBagConstraints.CENTER, GridBagConstraints.BOTH,
            new Insets(5, 5, 5, 5), 0, 0));

    this.getContentPane().add(makeButtonPanel(), new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0
            ,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
            new Insets(5, 5, 5, 5), 0, 0));

    // Loaded after the panel is built and added, so the dialog opens showing the graph's current
    // settings.
    gPanel.setConfiguration(graph.getConfigure());
  }

  private JPanel makeButtonPanel(){
    JPanel buttonPanel = new JPanel();
    buttonPanel.setLayout(new GridBagLayout());

    JButton okButton = new JButton();
    okButton.setMnemonic('O');
    // Save's label is fixed text, while Cancel's label comes from the resource bundle.
    okButton.setText("Save");
    okButton.addActionListener(
        new ActionListener(){
          public void actionPerformed(ActionEvent e){
            okButtonPerformed();
          }
        }
    );
    buttonPanel.add(okButton, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
            ,GridBagConstraints.CENTER, GridBagConstraints.NONE,
            new Insets(5, 5, 5, 5), 0, 0));

    JButton cancelButton = new JButton();
    cancelButton.setMnemonic('C');
    cancelButton.setText(resources.getString("button.cancel"));
    cancelButton.addActionListener(
        new ActionListener(){
          public void actionPerformed(ActionEvent e){
            dispose();
          }
        }
    );
    buttonPanel.add(cancelButton, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0
            ,GridBagConstraints.CENTER, GridBagConstraints.NONE,
            new Insets(5, 5, 5, 5), 0, 0));

    // Both buttons go to ComponentHelper.equalizeComponentSizes so that Save and Cancel share one
    // size.
    Vector vec = new Vector(2);
    vec.addElement(okButton);
    vec.addElement(cancelButton);
    ComponentHelper.equalizeComponentSizes(vec);

    return buttonPanel;
  }

  private void okButtonPerformed(){

    // The configuration is applied only on Save; the dialog is disposed in both cases.
    graph.setConfigure(gPanel.getConfiguration());
    dispose();
  }
}
