/*
 * Lets the user renumber a sensor port over the shared serial link: two masked hex fields take the
 * current and new IDs, and OK runs doSetID. doSetID checks the fields, asks for confirmation,
 * builds a command frame with a checksum and writes it to AeroQualMainFrame.commPort, then polls
 * that port's input stream itself for a 15-byte reply. The port's receiver is paused with
 * hangOnReceiver before sending and resumed with contReceiver on both the normal and the exception
 * path, so the dialog and the receiver do not compete for the reply bytes.
 */
package com.braratec.local.client;

import com.braratec.local.client.util.Command;
import com.braratec.local.client.util.SensorCommand;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.text.MaskFormatter;

public class ChangePortIdDialog extends JDialog {

    private AeroQualMainFrame parent;

    private ResourceBundle resources;

    private JFormattedTextField currentIdField;

    private JFormattedTextField newIdField;

    /**
     * Builds and shows the dialog at once; an exception while building, such as a rejected mask
     * pattern, is only printed.
     */
    public ChangePortIdDialog(AeroQualMainFrame parent, ResourceBundle resources) {

        this.parent = parent;

        this.resources = resources;

        try {

            initComp();

        }
        catch( Exception e ) {

            e.printStackTrace();

        }

    }

    /**
     * Stacks the ID panel above the button row, sizes the window to fit and makes it visible, so
     * callers only construct it.
     */
    private void initComp() throws Exception {

        this.setTitle( "Change port ID" );

        getContentPane().setLayout( new GridBagLayout() );

        getContentPane().add( changeIDPanel(), new GridBagConstraints( 0, 0, 1,
                1, 1.0, 0.0, GridBagConstraints.EAST,
                GridBagConstraints.HORIZONTAL, new Insets( 5, 5, 5, 5 ), 0, 0 ) );

        getContentPane().add( buttonPanel(), new GridBagConstraints( 0, 1, 1,
                1, 1.0, 0.0, GridBagConstraints.EAST,
                GridBagConstraints.HORIZONTAL, new Insets( 5, 5, 5, 5 ), 0, 0 ) );

        pack();

        this.setVisible( true );
    }

    private JPanel changeIDPanel() throws Exception {

        JPanel changeIDPanel = new JPanel();

        changeIDPanel.setLayout( new GridBagLayout() );

        // In a MaskFormatter pattern each H accepts one hex digit (0-9, a-f, A-F), so each field
        // holds at most two digits, one byte of ID.
        MaskFormatter currentIDMask = new MaskFormatter( "HH" );

        JLabel currentIDLabel = new JLabel( "Current ID:      0x" );

        currentIdField = new JFormattedTextField( currentIDMask );

        currentIdField.setColumns( 3 );

        changeIDPanel.add( currentIDLabel, new GridBagConstraints( 0, 0, 1, 1,
                0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE,
                new Insets( 0, 5, 5, 0 ), 0, 0 ) );

        changeIDPanel.add( currentIdField, new GridBagConstraints( 1, 0, 1, 1,
                0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE,
                new Insets( 0, 0, 5, 5 ), 0, 0 ) );

        JLabel newIDLabel = new JLabel( "New ID:      0x" );

        MaskFormatter newIDMask = new MaskFormatter( "HH" );

        newIdField = new JFormattedTextField( newIDMask );

        newIdField.setColumns( 3 );

        newIdField.setToolTipText("Please input 2 digit Hex value");

        changeIDPanel.add( newIDLabel, new GridBagConstraints( 0, 1, 1, 1, 0.0,
                0.0, GridBagConstraints.EAST, GridBagConstraints.NONE,
                new Insets( 0, 5, 5, 0 ), 0, 0 ) );

        changeIDPanel.add( newIdField, new GridBagConstraints( 1, 1, 1, 1, 0.0,
                0.0, GridBagConstraints.WEST, GridBagConstraints.NONE,
                new Insets( 0, 0, 5, 5 ), 0, 0 ) );

        return changeIDPanel;
    }

    private JPanel buttonPanel() {

        JPanel buttonPanel = new JPanel();

        buttonPanel.setLayout( new GridBagLayout() );

        JButton okButton = new JButton( "OK" );

        // OK leaves the dialog open after doSetID, so several IDs can be changed in one session;
        // only Close disposes it.
        okButton.addActionListener( new ActionListener() {

            public void actionPerformed( ActionEvent e ) {

                doSetID();

            }
        } );

        buttonPanel.add( okButton, new GridBagConstraints( 0, 0, 1, 1, 0.0, 0.0,
                GridBagConstraints.WEST, GridBagConstraints.NONE,
                new Insets( 5, 5, 5, 5 ), 0, 0 ) );

        JButton closeButton = new JButton( "Close" );

        closeButton.addActionListener( new ActionListener() {

            public void actionPerformed( ActionEvent e ) {

                ChangePortIdDialog.this.dispose();

            }
        } );

        buttonPanel.add( closeButton, new GridBagConstraints( 1, 0, 1, 1, 0.0,
                0.0, GridBagConstraints.WEST, GridBagConstraints.NONE,
                new Insets( 5, 5, 5, 5 ), 0, 0 ) );

        return buttonPanel;
    }

    /**
     * Sends the set-ID command, waits for a valid reply and reports the outcome in a message box;
     * any exception ends in the catch block, which also resumes the receiver.
     */
    private void doSetID() {

        try {
            String currentID = currentIdField.getText().trim();

            String newID = newIdField.getText().trim();

            // An untouched masked field shows placeholder spaces, which trim to the empty string,
            // so this catches a field left blank.
            if ( currentID.equals( "" ) || newID.equals( "" ) ) {

                JOptionPane.showMessageDialog( this,
                        "ID can not be empty!!" );

                return;
            }

            int confirm = JOptionPane.showConfirmDialog( this,
                    "You are going to change the port ID: " + currentID
                            + " to 0x" + newID );

            // OK_OPTION has the same value as YES_OPTION, so only Yes goes on; No, Cancel or
            // closing the box returns before anything is sent.
            if ( confirm != JOptionPane.OK_OPTION ) return;


            // Frame layout: base marker, command code, current ID, new ID, then the value
            // getCheckSum computes from the array as filled so far; any bytes past index 4 stay
            // zero.
            byte[] response = new byte[Command.CMD_LENGTH];

            response[ 0 ] = Command.BASE;

            response[ 1 ] = Command.SET_NETWORK_ID;

            // Two hex digits parse to 0..255 and the cast keeps the low 8 bits: "7F" gives 127,
            // while "FF" gives 255, stored as byte -1 with the same bit pattern 0xFF.
            response[ 2 ] = (byte)Integer.parseInt(currentID, 16);

            response[ 3 ] = (byte)Integer.parseInt(newID, 16);

            response[ 4 ] = SensorCommand.getCheckSum( response );

            String message = "Change ID Command: " +
            SensorCommand.convertToHexString( response, response.length );

            System.out.println( message );

            OutputStream outputStream =
                AeroQualMainFrame.commPort.getOutputStream();

            //the reply is read here, not by the receiver
            AeroQualMainFrame.commPort.hangOnReceiver();

            outputStream.flush();

            outputStream.write( response );

            outputStream.flush();

            // The command array is reused as the 15-byte reply buffer from here on.
            response = new byte[15];

            byte[] inputBytes= new byte[1];

            int dataLength = 0;

            InputStream inputStream =
                AeroQualMainFrame.commPort.getInputStream();

            // The wait budget is the counter i: each outer pass and each empty poll while
            // completing a reply advance it and sleep 50 ms, so with no data at all the loop gives
            // up after ten sleeps, about half a second.
            boolean response_got = false;

            //Wait for the valid response
            for ( int i=0; i< 10; i++ ) {

                while( inputStream.available() > 0 ) {

                    dataLength = inputStream.read( inputBytes );

                    // Bytes ahead of the sensor's start byte are dropped one at a time, so stray
                    // data before the reply does not shift the frame.
                    if( inputBytes[ 0 ] != Command.SENSOR ) {

                        System.out.println("Communication not synchronised...");

                        continue;

                    }

                    //Read the rest of the reply
                    response[ 0 ] = inputBytes[ 0 ];

                    // dataLength is 1 here from the start byte, so reading resumes at index 1
                    // until all 15 bytes are in or the shared counter reaches 10.
                    while( dataLength < response.length && i < 10 ) {

                        if ( inputStream.available() > 0 ) {

                            dataLength += inputStream.read( response, dataLength,
                                    response.length-dataLength );

                        }
                        else {

                            try {

                                Thread.sleep(50);

                            } catch ( Exception e ) {

                            }

                            i++;

                        }
                    }

                    message = "Set ID reply: " + SensorCommand.convertToHexString(
                            response, dataLength ) + " The data length got:" +
                            dataLength + " bytes";

                    System.out.println( message );

                    // A reply counts only when complete and its checksum matches; otherwise
                    // draining goes on, looking for the next start byte. The break stops draining
                    // for this pass, and response_got stays set for the result message.
                    if ( dataLength == response.length
                            && SensorCommand.checkSumCorrect( response ) ) {

                        response_got = true;

                        break;

                    }
                }

                try {

                    Thread.sleep(50);

                } catch ( Exception e ) {

                }

                System.out.println("Connection test waiting for reply..." + i );

            }

            // The receiver resumes before any message box appears, so normal reception continues
            // while the user reads the result.
            AeroQualMainFrame.commPort.contReceiver();

            if ( response_got ) {

                message = "Port ID changed succesfully.";

                JOptionPane.showMessageDialog( this, message );

            }
            else {

                // Reached when no complete reply with a matching checksum arrived within the wait
                // budget.
                message = "Port ID 0x" + currentID + " not found. Action failed";

                JOptionPane.showMessageDialog( this, message );

            }

        }
        catch( Exception e ) {

            e.printStackTrace();

            AeroQualMainFrame.commPort.contReceiver();

            JOptionPane.showMessageDialog( this, "Port ID change failed: " + e );

        }

    }
}
