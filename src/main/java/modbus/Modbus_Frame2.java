/*
 * Builds a fixed-size Swing window that works as a Modbus TCP client for one module. The operator
 * enters an address and port and connects through XN05Operations. Run then starts a Swing timer:
 * on each tick it writes the eight Write values of the input table to registers 12 to 19, reads
 * each one back into the Read column, and reads registers 20 to 27 into the output table. MB is
 * shared by the connect handler and the timer callback. Run is enabled only after a successful
 * connect, and disconnecting stops the timer before the link is closed.
 */
package modbus;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Timer;

public class Modbus_Frame2 extends javax.swing.JFrame {

    /**
     * Null until Connect is clicked; it is created in the connect handler and set back to null on
     * disconnect, and the timer callback dereferences it on every tick.
     */
    public XN05Operations MB = null;
    
    /**
     * Holds the result of the last connect attempt and is cleared on disconnect.
     */
    boolean isCon = false;
    
    /**
     * Kreiert das Frame
     */
    public Modbus_Frame2() {
        initComponents();
    }

    /**
     * Initialisiert alle Komponenten
     */
    private void initComponents() {//GEN-BEGIN:initComponents
        contentPane = new javax.swing.JPanel();
        mainPane = new javax.swing.JPanel();
        jPanel2 = new javax.swing.JPanel();
        jTextField_IPAdr = new javax.swing.JTextField();
        jTextField_Port = new javax.swing.JTextField();
        jButton_Connect = new javax.swing.JButton();
        jPanel3 = new javax.swing.JPanel();
        jTextField_Poll = new javax.swing.JTextField();
        jButton_Run = new javax.swing.JButton();
        jPanel4 = new javax.swing.JPanel();
        jScrollPane1 = new javax.swing.JScrollPane();
        jTable_Inp = new javax.swing.JTable();
        jPanel5 = new javax.swing.JPanel();
        jScrollPane2 = new javax.swing.JScrollPane();
        jTable_Out = new javax.swing.JTable();

        setDefaultCloseOperation(javax.swing.WindowConstants.EXIT_ON_CLOSE);
        setTitle("Modbus CLient");
        setResizable(false);
        // The tables hold only nulls until this listener fires on first display and fills them
        // through formComponentShown.
        addComponentListener(new java.awt.event.ComponentAdapter() {
            public void componentShown(java.awt.event.ComponentEvent evt) {
                formComponentShown(evt);
            }
        });

        contentPane.setLayout(new java.awt.BorderLayout());

        contentPane.setMinimumSize(new java.awt.Dimension(387, 325));
        contentPane.setPreferredSize(new java.awt.Dimension(387, 325));
        // With a null layout every child is placed only by its setBounds call, so a component
        // added without bounds would not appear.
        mainPane.setLayout(null);

        mainPane.setBorder(javax.swing.BorderFactory.createLineBorder(new java.awt.Color(0, 0, 0)));
        mainPane.setMinimumSize(new java.awt.Dimension(100, 100));
        jPanel2.setLayout(null);

        jPanel2.setBorder(javax.swing.BorderFactory.createTitledBorder(" Connection Details"));
        jTextField_IPAdr.setFont(new java.awt.Font("Tahoma", 0, 11));
        jTextField_IPAdr.setText("192.168.0.99");
        jTextField_IPAdr.setBorder(javax.swing.BorderFactory.createTitledBorder("IP-Address"));
        jPanel2.add(jTextField_IPAdr);
        jTextField_IPAdr.setBounds(10, 20, 80, 40);

        jTextField_Port.setFont(new java.awt.Font("Tahoma", 0, 11));
        jTextField_Port.setText("502");
        jTextField_Port.setBorder(javax.swing.BorderFactory.createTitledBorder("Port-No."));
        jTextField_Port.setPreferredSize(new java.awt.Dimension(78, 40));
        jPanel2.add(jTextField_Port);
        jTextField_Port.setBounds(100, 20, 78, 40);

        jButton_Connect.setFont(new java.awt.Font("Tahoma", 0, 11));
        jButton_Connect.setText("Disconnect");
        jButton_Connect.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButton_ConnectActionPerformed(evt);
            }
        });

        jPanel2.add(jButton_Connect);
        jButton_Connect.setBounds(10, 70, 170, 23);

        mainPane.add(jPanel2);
        jPanel2.setBounds(10, 10, 190, 110);

        jPanel3.setLayout(null);

        jPanel3.setBorder(javax.swing.BorderFactory.createTitledBorder("Running Application"));
        jTextField_Poll.setText("100");
        jTextField_Poll.setBorder(javax.swing.BorderFactory.createTitledBorder("Polling Time [ms]"));
        jTextField_Poll.setPreferredSize(new java.awt.Dimension(60, 40));
        jPanel3.add(jTextField_Poll);
        jTextField_Poll.setBounds(10, 20, 140, 40);

        jButton_Run.setFont(new java.awt.Font("Tahoma", 0, 11));
        jButton_Run.setText("Stop");
        // Run stays disabled until a connect succeeds, so the timer cannot be started while MB is
        // null.
        jButton_Run.setEnabled(false);
        jButton_Run.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButton_RunActionPerformed(evt);
            }
        });

        jPanel3.add(jButton_Run);
        jButton_Run.setBounds(10, 70, 140, 23);

        mainPane.add(jPanel3);
        jPanel3.setBounds(220, 10, 160, 110);

        jPanel4.setLayout(new java.awt.BorderLayout());

        jPanel4.setBorder(javax.swing.BorderFactory.createTitledBorder("Proccess ETH Inputs"));
        jTable_Inp.setFont(new java.awt.Font("Tahoma", 0, 11));
        // Eight rows, one per register: row i is written to and read from register i+12, so row 0
        // maps to 12 and row 7 to 19.
        jTable_Inp.setModel(new javax.swing.table.DefaultTableModel(
                new Object [][] {
                    {null, null, null},
                    {null, null, null},
                    {null, null, null},
                    {null, null, null},
                    {null, null, null},
                    {null, null, null},
                    {null, null, null},
                    {null, null, null}
                },
                new String [] {
                    "Register", "Write", "Read"
                }
        ) {
            // Column classes are indexed by column number; declaring Integer for the Write column
            // lets JTable use its number editor for that column.
            Class[] types = new Class [] {
                java.lang.String.class, java.lang.Integer.class, java.lang.Integer.class
            };
            // Only the Write column can be edited; the Register names and the Read results are set
            // by code alone.
            boolean[] canEdit = new boolean [] {
                false, true, false
            };

            public Class getColumnClass(int columnIndex) {
                return types [columnIndex];
            }

            public boolean isCellEditable(int rowIndex, int columnIndex) {
                return canEdit [columnIndex];
            }
        });
        jScrollPane1.setViewportView(jTable_Inp);

        jPanel4.add(jScrollPane1, java.awt.BorderLayout.CENTER);

        mainPane.add(jPanel4);
        jPanel4.setBounds(10, 140, 200, 180);

        jPanel5.setLayout(new java.awt.BorderLayout());

        jPanel5.setBorder(javax.swing.BorderFactory.createTitledBorder("Proccess ETH Outputs"));
        jTable_Out.setFont(new java.awt.Font("Tahoma", 0, 11));
        // Read-only table where row i shows register i+20, so row 0 is register 20 and row 7 is
        // register 27.
        jTable_Out.setModel(new javax.swing.table.DefaultTableModel(
                new Object [][] {
                    {null, null},
                    {null, null},
                    {null, null},
                    {null, null},
                    {null, null},
                    {null, null},
                    {null, null},
                    {null, null}
                },
                new String [] {
                    "Register", "Read"
                }
        ) {
            Class[] types = new Class [] {
                java.lang.String.class, java.lang.Integer.class
            };
            boolean[] canEdit = new boolean [] {
                false, false
            };

            public Class getColumnClass(int columnIndex) {
                return types [columnIndex];
            }

            public boolean isCellEditable(int rowIndex, int columnIndex) {
                return canEdit [columnIndex];
            }
        });
        jScrollPane2.setViewportView(jTable_Out);

        jPanel5.add(jScrollPane2, java.awt.BorderLayout.CENTER);

        mainPane.add(jPanel5);
        jPanel5.setBounds(220, 140, 160, 180);

        contentPane.add(mainPane, java.awt.BorderLayout.CENTER);

        getContentPane().add(contentPane, java.awt.BorderLayout.CENTER);

        // Because mainPane has no layout manager, pack sizes the frame from contentPane's fixed
        // 387x325 preferred size.
        pack();
    }//GEN-END:initComponents

    /** JButton:Run actionPerformed
     * Startet bzw. stoppt den Timer, der zyklisch die Register 12-19 schreibt und liest
     * sowie die Register 20-27 liest
     */
    private void jButton_RunActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButton_RunActionPerformed
        // The timer is built lazily on the first click and then reused, so the polling interval is
        // parsed only once; non-numeric text throws here, before any timer exists.
        if(timer == null)
        	timer = new Timer(Integer.parseInt(jTextField_Poll.getText()), new ActionListener() {
            	/* Start Event Generator CallBack - vom Timer aufgerufen */
        		public void actionPerformed(ActionEvent e) {
            		//Die Felder in der Tabelle werden der Reihe nach getestet
        		   	for(int i=0;i<8;i++){
        		   	// Any value that cannot be used falls back to 0, so every register is written
        		   	// on every tick.
        		   	int iValue=0;       		   	
        		   	// Example: a cell holding 40000 is above 32767 and becomes 0; "abc" fails
        		   	// parseInt and becomes 0; an empty cell makes toString throw, which is caught,
        		   	// so it also becomes 0.
        		   	try {
                		// Auslesen und Validieren des Tabellenfeldes
        		   		iValue = Integer.parseInt(jTable_Inp.getValueAt(i,1).toString());
                		//Test ob Wert im 16-Bit-Bereich liegt
        		   		if (iValue<-32768 || iValue>32767){
        		   			iValue=0;	
        		   		}
        		   	}catch(Exception ex){
        		   		iValue=0;
        		   	}//-try/catch	
        		   	// The write comes before the read so the Read column echoes what the module
        		   	// now holds for the same register.
        		   	MB.xn_writeSingleRegister(i+12,iValue);
        		   	     		
        		   	// xn_readSingleRegister gives 0 while no master exists and -1 after a failed
        		   	// read. The result is stored as a String.
        		   	jTable_Inp.setValueAt(Integer.toString(MB.xn_readSingleRegister(i+12)), i, 2);
        		   	
        		   	}
        		   	// The output registers are read after all eight input registers have been
        		   	// written and read back.
        		   	for(int i=0;i<8;i++){
        		   		jTable_Out.setValueAt(Integer.toString(MB.xn_readSingleRegister(i+20)), i, 1);
            		}
        		}//-actionPerformed
            });//-ActionListener
         /*****************************************************************/
        if (!timer.isRunning()){
        	 // The same button both starts and stops the timer, and the label and colour reflect
        	 // which state it is in.
        	 timer.start();
        	 jButton_Run.setText("Running");
             jButton_Run.setBackground(Color.GREEN);
        }
        else{
        	timer.stop();
        	jButton_Run.setText("Stop");
            // This grey restores the button to its idle look; the same colour is used when
            // disconnecting.
            jButton_Run.setBackground(new Color(212,208,200));
        }
    }//GEN-LAST:event_jButton_RunActionPerformed

    /** CallFrame componentShown
     *  wird aufgerufen, wenn der Frame angezeigt wird, und belegt die Tabellen vor */    
    private void formComponentShown(java.awt.event.ComponentEvent evt) {//GEN-FIRST:event_formComponentShown
        // Display labels only; the register each row addresses comes from its index, not from
        // these names.
        String InRegName[]  = { "JETH1","JETH2","JETH3","JETH4","JETH5","JETH6","JETH7","JETH8"};
        String OutRegName[] = { "OETH1","OETH2","OETH3","OETH4","OETH5","OETH6","OETH7","OETH8"};
        for(int i=0;i<8;i++){
        	jTable_Inp.setValueAt(InRegName[i],i,0);
        	// Zeros are stored as Integer so they match the declared column class.
        	jTable_Inp.setValueAt(new Integer(0),i,1);
        	jTable_Inp.setValueAt(new Integer(0),i,2);
        	jTable_Out.setValueAt(OutRegName[i],i,0);
        	jTable_Out.setValueAt(new Integer(0),i,1);
        }
    }//GEN-LAST:event_formComponentShown

    private void jButton_ConnectActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButton_ConnectActionPerformed
		// A null MB means there is no session yet, so this click tries to connect using the
		// current address and port fields.
		if (MB == null) {
			MB = new XN05Operations(jTextField_IPAdr.getText(), Integer.parseInt(jTextField_Port.getText()));
			// MB is kept even when connect returns false, so the next click takes the else branch
			// and tears down the failed session.
			isCon = MB.connect();
	    	if (isCon) {
	    		jButton_Connect.setText("Conect");
	    		jButton_Connect.setBackground(Color.GREEN);
	    		jButton_Run.setEnabled(true);
	 		}     	
		}
		else {
			// The timer is stopped before disconnect and before MB is nulled, so no tick can run
			// against a closed or null connection; the timer object itself is kept for reuse.
			if (timer != null)
				timer.stop();
			// Run is reset to its stopped look and later disabled, matching the stopped timer.
			jButton_Run.setText("Stop");
	        jButton_Run.setBackground(new Color(212,208,200));
	        MB.disconnect();
	        jButton_Connect.setText("Disconect");
    		jButton_Connect.setBackground(new Color(212,208,200));
    		jButton_Run.setEnabled(false);
    		isCon=false;
	        // Clearing MB makes the next click build a new XN05Operations from whatever the
	        // address and port fields then contain.
	        MB = null;
		}
    }//GEN-LAST:event_jButton_ConnectActionPerformed

    /**
     * @param args the command line arguments
     */
    public static void main(String args[]) {
        // The frame is created and shown on the event dispatch thread, where the Swing timer also
        // fires, so its table updates and Modbus calls run on that thread.
        java.awt.EventQueue.invokeLater(new Runnable() {
            public void run() {
                new Modbus_Frame2().setVisible(true);
            }
        });
    }
    
    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JPanel contentPane;
    private javax.swing.JPanel mainPane;
    private javax.swing.JButton jButton_Connect;
    private javax.swing.JButton jButton_Run;
    private javax.swing.JPanel jPanel2;
    private javax.swing.JPanel jPanel3;
    private javax.swing.JPanel jPanel4;
    private javax.swing.JPanel jPanel5;
    private javax.swing.JScrollPane jScrollPane1;
    private javax.swing.JScrollPane jScrollPane2;
    private javax.swing.JTable jTable_Inp;
    private javax.swing.JTable jTable_Out;
    private javax.swing.JTextField jTextField_IPAdr;
    private javax.swing.JTextField jTextField_Poll;
    private javax.swing.JTextField jTextField_Port;
    /**
     * Null until Run is first clicked; it is shared by the Run and Connect handlers, and the
     * Connect handler checks for null before stopping it.
     */
    Timer timer=null;
    // End of variables declaration//GEN-END:variables
    
}
