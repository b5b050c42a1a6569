/*
 * Shows an undecorated Swing window with three sliders and a gesture drop-down, so a user can feed
 * simulated accelerometer readings and gestures to the simulator. The constructor only queues init
 * on the event thread; until init runs, getValues returns the starting {0, 0, -10}. Slider
 * listeners write into the shared values array, and the drop-down listener sets currentGesture and
 * appends to gestureHistory. The getters return these fields themselves, and clearGestureHistory
 * and dispose queue their work on the event thread too.
 */
package ch.garnolor.minisim;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.util.ArrayList;
import java.util.Hashtable;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.plaf.ColorUIResource;

public class AccelSim
{
  private JFrame frame;
  private JSlider[] sliders = new JSlider[3];
  private int pX = 0;
  private int pY = 0;
  /**
   * Index i mirrors slider i (x, y, z); z starts at -10 to match the starting position of slider
   * 2.
   */
  private int[] values = { 0, 0, -10};
  private ArrayList<String> gestureHistory = new ArrayList<String>();
  /**
   * Starts as "up" to match the drop-down's first entry " up" once its leading space is stripped.
   */
  private String currentGesture = "up";
  private Color bkColor = new Color(60, 150, 150);
  /**
   * Lets the drag handlers move the window on only every third drag event, counting 0, 1, 2 and
   * then wrapping to 0.
   */
  private int dragCount = 0;

  public AccelSim(final MiniSim sim, final int xLoc, final int yLoc)
  {
    // Swing components are built on the event thread, so the constructor returns before the window
    // or sliders exist.
    EventQueue.invokeLater(new Runnable()
    {
      public void run()
      {
        init(sim, xLoc, yLoc);
      }
    });
  }
  
  private void init(MiniSim sim, int xLoc, int yLoc)
  {
    // UIManager.put changes these look-and-feel defaults for every combo box created afterwards,
    // not just this one.
    UIManager.put("ComboBox.background", new ColorUIResource(bkColor));
    UIManager.put("JTextField.background", new ColorUIResource(bkColor));
    UIManager.put("ComboBox.selectionBackground", new ColorUIResource(bkColor));
    UIManager.put("ComboBox.selectionForeground", new ColorUIResource(Color.white));
    frame = new JFrame();
    frame.setUndecorated(true);
    frame.setResizable(false);
    JPanel contentPane = (JPanel)frame.getContentPane();
    contentPane.setBackground(bkColor);
    contentPane.setLayout(new BoxLayout(contentPane, BoxLayout.Y_AXIS));
    contentPane.setPreferredSize(new Dimension(743, 150));
    contentPane.addMouseListener(new MouseAdapter() {
      public void mousePressed(MouseEvent me) {
        // The press point is kept in panel coordinates; a later drag moves the frame by the
        // pointer's offset from it.
        pX = me.getX();
        pY = me.getY();
      }

      public void mouseDragged(MouseEvent me) {
        if (dragCount == 0)
          frame.setLocation(frame.getLocation().x + me.getX() - pX,
            frame.getLocation().y + me.getY() - pY);
        dragCount++;
        if (dragCount == 3)
          dragCount = 0;
      }
    });
    contentPane.addMouseMotionListener(new MouseMotionAdapter() {
      public void mouseDragged(MouseEvent me) {
        // Only events 1, 4, 7 and so on move the frame. For example, a press at x=100 followed by
        // a counted drag event at x=110 shifts the frame 10 pixels right.
        if (dragCount == 0)
          frame.setLocation(frame.getLocation().x + me.getX() - pX,
            frame.getLocation().y + me.getY() - pY);
        dragCount++;
        if (dragCount == 3)
          dragCount = 0;
      }
    });
    JPanel sliderPanel = new JPanel();
    sliderPanel.setBackground(bkColor);
    sliderPanel.setPreferredSize(new Dimension(429, 120));
    Hashtable<Integer, JLabel> lbs = new Hashtable<Integer, JLabel>();
    JLabel[] labels = new JLabel[5];
    // Builds labels -20, -10, 0, 10, 20 at the matching slider values; one table is shared by all
    // three sliders.
    for (int i = 0; i < 5; i++)
    {
      labels[i] = new JLabel(Integer.toString(-20 + 10 * i));
      labels[i].setFont(new Font("Serif", Font.PLAIN, 10));
      lbs.put(-20 + 10 * i, labels[i]);
    }
    Border blackline = BorderFactory.createLineBorder(Color.black);
    JPanel[] panels = new JPanel[3];
    TitledBorder[] borders = new TitledBorder[3];
    for (int i = 0; i < 3; i++)
    {
      panels[i] = new JPanel();
      panels[i].setBackground(bkColor);
      panels[i].setPreferredSize(new Dimension(200, 100));
      panels[i].setLayout(new BoxLayout(panels[i], BoxLayout.X_AXIS));
      if (i == 2)
        sliders[i] = new JSlider(JSlider.HORIZONTAL, -20, 20, -10);
      else
        sliders[i] = new JSlider(JSlider.HORIZONTAL, -20, 20, 0);
      sliders[i].setPreferredSize(new Dimension(190, 100));
      sliders[i].setPaintTicks(true);
      sliders[i].setMajorTickSpacing(10);
      sliders[i].setMinorTickSpacing(2);
      sliders[i].setLabelTable(lbs);
      sliders[i].setPaintLabels(true);
      sliders[i].setBackground(bkColor);
      sliders[i].addChangeListener(new ChangeListener()
      {
        public void stateChanged(ChangeEvent evt)
        {
          int value = ((JSlider)evt.getSource()).getValue();
          // Each slider gets its own listener, but it picks the index by comparing the event
          // source, so every slider writes only its own entry.
          if (evt.getSource() == sliders[0])
            values[0] = value;
          else if (evt.getSource() == sliders[1])
            values[1] = value;
          if (evt.getSource() == sliders[2])
            values[2] = value;
        }
      });
      panels[i].add(sliders[i]);
      String title = "";
      if (i == 0)
        title = "Accel_x";
      else if (i == 1)
        title = "Accel_y";
      else if (i == 2)
        title = "Accel_z";
      borders[i] = BorderFactory.createTitledBorder(blackline, title + "  (m/s^2)");
      panels[i].setBorder(borders[i]);
      sliderPanel.add(panels[i]);
    }
    // Entries carry a leading space; the listener strips it with substring(1), so " face up"
    // becomes "face up".
    String[] gestures = {" up", " down", " left", " right", " face up", " face down", " freefall",
      " 3g", " 6g", " 8g", " shake"};
    JComboBox gestureSelector = new JComboBox<String>(gestures);
    gestureSelector.setMaximumSize(new Dimension(120, 20));
    gestureSelector.setSelectedIndex(0);
    gestureSelector.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e)
      {
        @SuppressWarnings("unchecked")
        JComboBox<String> cb = (JComboBox<String>) e.getSource();
        currentGesture = ((String)(cb.getSelectedItem())).substring(1);
        gestureHistory.add(currentGesture);
      }
    });
    JPanel gesturePanel = new JPanel();
    gesturePanel.setLayout(new BoxLayout(gesturePanel, BoxLayout.X_AXIS));
    gesturePanel.setPreferredSize(new Dimension(200, 50));
    gesturePanel.setBackground(bkColor);
    TitledBorder gestureBorder = BorderFactory.createTitledBorder(blackline, "Gesture");
    gesturePanel.setBorder(gestureBorder);
    gesturePanel.add(gestureSelector);
    contentPane.add(sliderPanel);
    contentPane.add(gesturePanel);
    // pack sizes the frame from the preferred sizes before it is placed and shown.
    frame.pack();
    frame.setLocation(xLoc, yLoc);
    frame.setVisible(true);
  }
  
  /**
   * Returns the live array, so callers see later slider moves, and a caller's writes change what
   * other callers read.
   */
  public int[] getValues()
  {
    return values;
  }
  
  public String getCurrentGesture()
  {
    return currentGesture;
  }

  public ArrayList<String> getGestureHistory()
  {
    return gestureHistory;
  }
  
  /**
   * Clearing runs on the event thread, the same thread where the drop-down listener appends, so a
   * clear and an append never run at the same time.
   */
  public void clearGestureHistory()
  {
    EventQueue.invokeLater(new Runnable() {
      public void run() {
        gestureHistory.clear();
      }
    });
  }  
  
  /**
   * frame is assigned in init; because invokeLater runs tasks in order and init was queued first,
   * frame is set before this task runs.
   */
  public void dispose()
  {
    EventQueue.invokeLater(new Runnable() {
      public void run() {
        frame.dispose();
      }
    });    
  }
}
