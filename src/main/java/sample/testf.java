/*
 * Builds a Swing window for sensor settings and readings that go through AioClient, with each
 * sensor shown as a tab. The File menu stores an email and an AIO key in fields, and the Edit menu
 * adds or removes sensor tabs. Apply reads the mode, slider, start-time and period controls and
 * sends each value to a feed named from the selected tab's lower-cased title plus a suffix.
 * Refresh fetches the last values of three such feeds into labels. Both calls pass whatever key
 * the AIO key item last stored, and both print any exception instead of propagating it.
 */
package sample;

import java.awt.Color;
import java.awt.EventQueue;
import java.awt.Image;
import java.awt.SystemColor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.imageio.ImageIO;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSlider;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.UIManager;

public class testf extends JFrame {

	private JTextField textField;
	/**
	 * Counts tabs ever added by "Add sens" and is never decremented, so deleting a tab never lets
	 * a later tab reuse its title.
	 */
	private int sensorCount;
	private String email = "";
	/**
	 * Edited only through ask from the File menu, and passed as the key to every AioClient call.
	 */
	private String aioKey = "";

	/**
	 * Launch the application.
	 */
	public static void main(String[] args) {
		// The frame is built and shown on the event dispatch thread, where Swing components must
		// be created.
		EventQueue.invokeLater(new Runnable() {
			public void run() {
				try {
					testf frame = new testf();
					frame.setVisible(true);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Create the frame.
	 */
	public testf() {
		setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		setBounds(100, 100, 503, 567);
		// With a null layout every component is placed by its setBounds coordinates, so moving or
		// resizing one means editing those numbers by hand.
		getContentPane().setLayout(null);

        JMenuBar menuBar = new JMenuBar();

        menuBar.setBounds(0, 0, 73, 26);
        getContentPane().add(menuBar);
        JMenu mnFile = new JMenu("File");
        menuBar.add(mnFile);

        //Create file menu item
        JMenuItem mntmClose = new JMenuItem("Close");
        mntmClose.addActionListener(new ActionListener() {
        	public void actionPerformed(ActionEvent e) {
        		System.exit(0);
        }});

        //choose email settings
        JMenuItem mntmEmail = new JMenuItem("Email");
        mntmEmail.addActionListener(new ActionListener() {
        	public void actionPerformed(ActionEvent e) {
        		email = ask("Email", email);
        	}
        });
        mnFile.add(mntmEmail);
        
        JMenuItem mntmAiokey = new JMenuItem("AIO key");
        mntmAiokey.addActionListener(new ActionListener() {
        	public void actionPerformed(ActionEvent e) {
        		aioKey = ask("AIO key", aioKey);
        	}
        });
        mnFile.add(mntmAiokey); // add menu item for adding key
        mnFile.add(mntmClose); //add menu item for closing the controller.
        
        // edit menu
		
        JMenu mnEdit = new JMenu("Edit");
        menuBar.add(mnEdit);
        
        JTabbedPane tabbedPane = new JTabbedPane(JTabbedPane.TOP);
        tabbedPane.setBounds(0, 24, 603, 26);
        getContentPane().add(tabbedPane);
        
		JMenuItem mntmAddSens = new JMenuItem("Add sens"); // add sensors to the controller. 
        // Every click adds another tab, titled se1, se2, ... from a count that only goes up, so a
        // title never repeats. Nothing caps the number of tabs.
        mntmAddSens.addActionListener(new ActionListener() {
        	public void actionPerformed(ActionEvent e) {
    			tabbedPane.addTab("se" + ++sensorCount, new JPanel());
        	}
        });
        
        mnEdit.add(mntmAddSens); 
        JMenuItem mntmDeleteSensor = new JMenuItem("Delete sensor");
        mntmDeleteSensor.addActionListener(new ActionListener() {
        	public void actionPerformed(ActionEvent e) {
        		// Removes whichever tab is selected, including the initial Val1 tab.
        		tabbedPane.remove(tabbedPane.getSelectedComponent());
        	}
        });
        mnEdit.add(mntmDeleteSensor);
        
        JMenu mnNewMenu = new JMenu("New menu");
        mnEdit.add(mnNewMenu);
        
        JPanel panel = new JPanel();
        // Val1 is the only tab at start, so Apply and Refresh first use the feed prefix "val1-".
        tabbedPane.addTab("Val1", null, panel, null);
		panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));
		
		JPanel panel_1 = new JPanel();
		panel_1.setBackground(SystemColor.window);
		panel_1.setBounds(0, 252, 289, 268);
		getContentPane().add(panel_1);
		panel_1.setLayout(null);
		
		JPanel panel_2 = new JPanel();
		panel_2.setBounds(0, 0, 289, 35);
		panel_1.add(panel_2);
		
		JLabel lblMode = new JLabel("mode");
		lblMode.setForeground(SystemColor.textHighlight);
		panel_2.add(lblMode);
		
		JRadioButton rdbtnVwc = new JRadioButton("VWC");
		panel_2.add(rdbtnVwc);
		
		JRadioButton rdbtnTime = new JRadioButton("Time");
		panel_2.add(rdbtnTime);
		
		JRadioButton rdbtnBoth = new JRadioButton("both");
		panel_2.add(rdbtnBoth);
		
		// The group allows at most one of the three to be selected, but none is selected at start,
		// so Apply then sends an empty mode.
		ButtonGroup mode = new ButtonGroup();
		mode.add(rdbtnVwc);
		mode.add(rdbtnTime);
		mode.add(rdbtnBoth);
		
		JPanel panel_3 = new JPanel();
		panel_3.setBackground(Color.WHITE);
		panel_3.setBounds(0, 35, 289, 90);
		panel_1.add(panel_3);
		panel_3.setLayout(null);
		
		JLabel lblHigh = new JLabel("High");
		lblHigh.setForeground(SystemColor.textHighlight);
		lblHigh.setBackground(SystemColor.textHighlight);
		lblHigh.setBounds(12, 13, 56, 16);
		panel_3.add(lblHigh);
		
		JLabel lblLow = new JLabel("low");
		lblLow.setForeground(SystemColor.textHighlight);
		lblLow.setBounds(12, 52, 56, 16);
		panel_3.add(lblLow);
		
		// Both sliders keep the JSlider defaults of 0 to 100 starting at 50, and the value is sent
		// as is.
		JSlider sliderHigh = new JSlider();
		sliderHigh.setFont(UIManager.getFont("ColorChooser.font"));
		sliderHigh.setBackground(Color.WHITE);
		sliderHigh.setBounds(75, 13, 183, 26);
		panel_3.add(sliderHigh);
		
		JSlider sliderLow = new JSlider();
		sliderLow.setBackground(Color.WHITE);
		sliderLow.setBounds(75, 52, 183, 26);
		panel_3.add(sliderLow);
		
		JLabel lblStart = new JLabel("Start");
		lblStart.setForeground(SystemColor.textHighlight);
		lblStart.setBackground(SystemColor.textHighlight);
		lblStart.setBounds(10, 138, 56, 16);
		panel_1.add(lblStart);
		
		JLabel lblPeriod = new JLabel("Period");
		lblPeriod.setForeground(SystemColor.textHighlight);
		lblPeriod.setBounds(10, 170, 56, 16);
		panel_1.add(lblPeriod);
		
		// Start is an hour 0 to 23 and a minute 00 to 59; the period is 1 to 60 minutes.
		JComboBox start_h = new JComboBox();
		start_h.setBounds(78, 138, 52, 22);
		panel_1.add(start_h);
		
		JComboBox start_m = new JComboBox();
		start_m.setBounds(142, 138, 52, 22);
		panel_1.add(start_m);
		
		JComboBox period = new JComboBox();
		period.setBounds(78, 167, 52, 22);
		panel_1.add(period);
		// One pass fills all three lists: for i = 5 it adds hour 5, minute "05" and period 6.
		// Hours stop after i = 23.
		for (int i = 0; i < 60; i++) {
			if (i < 24)
				start_h.addItem(i);
			start_m.addItem(String.format("%02d", i));
			period.addItem(i + 1);
		}
		
		JButton apply = new JButton("Apply");
		apply.setBackground(UIManager.getColor("Button.highlight"));
		apply.setBounds(90, 230, 97, 25);
		panel_1.add(apply);
		apply.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Stays empty when no mode button is selected. Otherwise it takes the selected
				// button's text, such as "VWC".
				String selected = "";
				for (JRadioButton b : new JRadioButton[] {rdbtnVwc, rdbtnTime, rdbtnBoth})
					if (b.isSelected())
						selected = b.getText();
				try {
					// For a tab titled "se2" the prefix is "se2-", so the mode goes to "se2-mode".
					// With no tab left, getSelectedIndex is -1 and getTitleAt throws, and the
					// handler below catches it.
					String feed = tabbedPane.getTitleAt(tabbedPane.getSelectedIndex()).toLowerCase() + "-";
					// The five sends run in order. An exception stops the remaining ones, while
					// earlier ones have already been made.
					AioClient.send(aioKey, feed + "mode", selected);
					AioClient.send(aioKey, feed + "high", "" + sliderHigh.getValue());
					AioClient.send(aioKey, feed + "low", "" + sliderLow.getValue());
					// Hour 7 and minute "05" give "7:05". The hour is not zero-padded but the
					// minute always is.
					AioClient.send(aioKey, feed + "start", start_h.getSelectedItem() + ":" + start_m.getSelectedItem());
					AioClient.send(aioKey, feed + "period", "" + period.getSelectedItem());
				} catch (Exception ex) {
					System.out.println(ex);
				}
			}
		});
		
		JPanel panel_4 = new JPanel();
		panel_4.setBounds(0, 379, 289, 102);
		getContentPane().add(panel_4);
		
		JPanel panel_6 = new JPanel();
		panel_6.setBounds(0, 50, 492, 146);
		getContentPane().add(panel_6);
		panel_6.setLayout(null);
		
		JLabel lblVwc = new JLabel("VWC");
		lblVwc.setBounds(65, 120, 56, 16);
		panel_6.add(lblVwc);
		
		JLabel lblEc = new JLabel("EC");
		lblEc.setBounds(208, 120, 56, 16);
		panel_6.add(lblEc);
		
		JLabel lblTemp = new JLabel("Temp");
		lblTemp.setBounds(344, 120, 56, 16);
		panel_6.add(lblTemp);
				

        JButton refresh = new JButton("Refresh");
        try {
            // The icon is looked up beside this class on the classpath. If it is missing,
            // getResource gives null and ImageIO.read throws, and the button then shows no icon
            // and no text.
            Image img = ImageIO.read(getClass().getResource("refresh_icon.png"));
            refresh.setIcon(new ImageIcon(img));
         }catch(Exception ex) {
            System.out.println(ex);
         }
        refresh.setBounds(447, 0, 40, 25);
		getContentPane().add(refresh);
		
		JPanel panel_7 = new JPanel();
		panel_7.setBackground(new Color(135, 206, 235));
		panel_7.setBounds(0, 192, 492, 39);
		getContentPane().add(panel_7);
		panel_7.setLayout(null);

		
		JLabel lblVwcReading = new JLabel("New label");
		lblVwcReading.setBounds(57, 13, 56, 16);
		panel_7.add(lblVwcReading);
		
		JLabel lblEcReading = new JLabel("New label");
		lblEcReading.setBounds(218, 13, 56, 16);
		panel_7.add(lblEcReading);
		
		JLabel lblTempReading = new JLabel("New label");
		lblTempReading.setBounds(378, 13, 56, 16);
		panel_7.add(lblTempReading);
		refresh.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				try {
					// Uses the same tab-title prefix as Apply, so "se2" reads the feeds "se2-vwc",
					// "se2-ec" and "se2-temp".
					String feed = tabbedPane.getTitleAt(tabbedPane.getSelectedIndex()).toLowerCase() + "-";
					String vwc = AioClient.last(aioKey, feed + "vwc");
					String ec = AioClient.last(aioKey, feed + "ec");
					String temp = AioClient.last(aioKey, feed + "temp");
					// The labels change only after all three fetches return, so one failure leaves
					// all three showing their old text.
					lblVwcReading.setText(vwc);
					lblEcReading.setText(ec);
					lblTempReading.setText(temp);
				} catch (Exception ex) {
					System.out.println(ex);
				}
			}
		});
		
		JPanel panel_5 = new JPanel();
		panel_5.setBounds(289, 246, 196, 61);
		getContentPane().add(panel_5);
	}

	/** Asks for a setting, showing its current value; Cancel or an empty entry keeps that value. */
	private String ask(String name, String current) {
		// showInputDialog returns null when the dialog is cancelled, and that case is folded
		// together with an empty entry.
		String typed = JOptionPane.showInputDialog(this, name, current);
		return typed == null || typed.isEmpty() ? current : typed;
	}

}
