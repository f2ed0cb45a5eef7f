/*
 * Embeds an equation editor in a Swing applet, gates it behind a license check, and exposes the
 * editor to the hosting page through the BrowserControl methods. The constructor picks a license
 * source, and init checks it. Only a granted license leads init to build the handler and editor
 * panel and apply the applet parameters to them. start then reports the stored error or notifies
 * the panel once, and destroy hides the panel and checks the license back in. Most public methods
 * delegate to editorPanel, so they need a licensed init to have run first; hasLicense, errorString
 * and shouldCallNotify carry state between these lifecycle calls.
 */
package com.telberen.mathflow.sdk.editor;

import com.telberen.mathflow.sdk.license.LicenseConstants;
import com.telberen.mathflow.sdk.license.LicenseException;
import com.telberen.mathflow.sdk.license.LicenseInterface;
import com.telberen.mathflow.sdk.license.LicenseSource;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Image;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.net.MalformedURLException;
import java.net.URL;

import javax.swing.JApplet;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

import welmefen.app.Equation;
import welmefen.app.Handler;
import welmefen.app.SimpleEditorPanel;
import welmefen.constants.ColorDictionary;
import welmefen.constants.FontMapper;
import welmefen.constants.UIConstants;
import welmefen.editor.BrowserControl;
import welmefen.fonts.FontBroker;
import welmefen.resources.Messages;
import welmefen.util.BoxUtilities;
import welmefen.util.DSIProductInfo;
import welmefen.util.EquationUtilities;
import welmefen.util.FixedSizeButton;
import welmefen.util.HelpInfo;
import welmefen.util.SystemInfo;
import welmefen.util.UIManager;
import welmefen.util.VersionInfo;

/**
 * Most public methods here forward to editorPanel, which stays null until init grants a license
 * and builds the UI, so callers must wait for a licensed init.
 */
public class SimpleEditorApplet extends JApplet implements BrowserControl,
		LicenseConstants {
	/**
	 * Assigned in initUI from the panel's own content pane, and set back to null in destroy.
	 */
	private SimpleEditorPanel editorPanel;
	/**
	 * init sets this to true, and the first start after it clears it, so the panel is notified
	 * once per init however often start runs.
	 */
	private boolean shouldCallNotify = true;
	/**
	 * Created in init only after the license passes; setDefaultStatus relies on it being non-null.
	 */
	private Handler handler;
	/**
	 * Exists only when the Mac button panel is built; MacButtonAdapter reads the title from it on
	 * each click.
	 */
	private JTextField mac_text_field;
	private static final String DEFAULT_TOOLBAR_NAME = "#standard";
	/**
	 * Built by the constructor; init queries it for the status and key, and destroy checks the
	 * license back in through it.
	 */
	private LicenseSource licenseSource;
	/**
	 * Filled with a message ending in a newline when the check fails, and shown in start's error
	 * dialog.
	 */
	private String errorString = "";
	/**
	 * Gates UI construction in init, the dialog in start, and setMathML.
	 */
	private boolean hasLicense = false;
	/**
	 * Static, so the value is shared by every instance in the class loader; when true, init treats
	 * the applet as licensed without asking the source.
	 */
	private static boolean skipLicense = false;

	/**
	 * Uses an empty license string with source type 1. The product version is set only when
	 * getProduct reports -1, so a value set earlier by other code is kept.
	 */
	public SimpleEditorApplet() throws LicenseException {
		if (DSIProductInfo.getProduct() == -1) {
			DSIProductInfo.setVersionInfo(6, 0);
		}
		licenseSource = new LicenseSource("", 1);
		HelpInfo.setEditorType(0);
	}

	/**
	 * Same as the no-argument form, but the caller supplies the key and its source type.
	 */
	public SimpleEditorApplet(String licenseString, int licenseSourceType)
			throws LicenseException {
		if (DSIProductInfo.getProduct() == -1) {
			DSIProductInfo.setVersionInfo(6, 0);
		}
		licenseSource = new LicenseSource(licenseString, licenseSourceType);
		HelpInfo.setEditorType(0);
	}

	/**
	 * Runs the license check first and returns before any UI exists if it fails. It then creates
	 * the handler, chooses the font model and builds the UI, in that order, because initUI reads
	 * the handler through createEditorPanel.
	 */
	public void init() {
		UIManager.initMathFlowLookAndFeel();

		/* Check license */
		if (!skipLicense) {
			// The status is fetched before the placeholder test, though only the else branch reads
			// it.
			int licenseStatus = licenseSource.getLicenseInstance()
					.getLicenseStatus("SimpleEditor");

			// check local application operation for do-it-yourself developers
			if (licenseSource
					.getLicenseString()
					.equals("Your MathFlow SDK product key goes here")) {
				if ((getCodeBase() == null) || (getCodeBase().toString() == null)
						|| getCodeBase().toString().startsWith("file")
						|| getCodeBase().toString().startsWith("http://localhost")) {
					hasLicense = true;
				} else {
					errorString = Messages.getString("The license for {0} can only be run locally",
							"Simple Editor") + "\n";
					hasLicense = false;
					// Returning here leaves handler and editorPanel null; start will show
					// errorString.
					return;
				}
			} else {
				// Only status 3 grants the license. Statuses 0 and 2 have their own messages, and
				// any other value, such as 1, gets the expired message; the position of the
				// default label does not change which case matches.
				switch (licenseStatus) {
				case 3:
					hasLicense = true;
					break;
				default:
					errorString = Messages.getString("The license for {0} has expired",
							"Simple Editor") + "\n";
					hasLicense = false;
					break;
				case 0:
					errorString = Messages.getString("The license for {0} is invalid",
							"Simple Editor") + "\n";
					hasLicense = false;
					break;
				case 2:
					errorString = Messages.getString("The license for {0} could not be checked out",
							"Simple Editor") + "\n";
					hasLicense = false;
					break;
				}
			}
		} else {
			hasLicense = true;
		}

		// No UI is built without a license, so later delegating calls find editorPanel null.
		if (!hasLicense) {
			return;
		}

		/* Initialize the message board */
		handler = new Handler();
		// Gives the handler access to this applet before any status text is set.
		handler.setParameters(this);
		String defaultStatus = VersionInfo.getProductAndVersion()
				+ " (c) 2013 Example Vendor Co."; // set default status
		handler.setDefaultStatus(defaultStatus);

		/* Use system's visible fonts instead of internal font engine? */
		String preferSystemFonts = getParameter("preferSystemFonts");
		// The parameter is true only for the text "true" in any case, which selects font model 2.
		// Any other text, such as "yes", selects model 1, and a missing parameter selects 2.
		if (preferSystemFonts != null) {
			if (Boolean.valueOf(preferSystemFonts.toLowerCase()).booleanValue()) {
				FontBroker.setFontModel(2);
			} else {
				FontBroker.setFontModel(1);
			}
		} else {
			FontBroker.setFontModel(2); // default is true
		}

		/* Initialize the user interface */
		initUI();

		/* The following flag stops start() from repeatedly calling
		 * notifyComponentShown() more than once for each call to init(). */
		shouldCallNotify = true;
	}

	/*-------------------------------------------------------------------------
	 * Overridden methods
	 *-----------------------------------------------------------------------*/

	public void start() {
		// An unlicensed applet shows the error dialog on every start, not only the first.
		if (!hasLicense) {
			JOptionPane.showMessageDialog(this, errorString,
					Messages.getString("Error"), JOptionPane.ERROR_MESSAGE);
			return;
		} else {
			// Notifies the panel as shown, refreshes it and requests focus, in that order, and
			// then clears the flag so a browser calling start again does not repeat it.
			if (shouldCallNotify) {
				editorPanel.notifyComponentShown();
				editorPanel.updateAll();
				editorPanel.renewFocus(); // request focus
				shouldCallNotify = false;
			}
		}
	}

	/**
	 * Tears down the panel and then checks in the license, which happens whenever a license
	 * instance exists, including after a failed check.
	 */
	public void destroy() {
		/* Under the 1.4.1 appletviewer, remove all components */
		if (SystemInfo.JAVA_VERSION.startsWith("1.4.1")
				&& getAppletContext().getClass().getName().equals(
						"sun.applet.AppletViewer")) {
			// Applies only when both the Java version prefix and the viewer class name match.
			removeAll();
		}

		// The panel is null when init stopped at the license check.
		if (editorPanel != null) {
			editorPanel.notifyComponentHidden();
		}
		editorPanel = null;
		/* Now check-in this component and the license */
		LicenseInterface licenseInstance = licenseSource.getLicenseInstance();
		// Check-in names the same "SimpleEditor" feature that init checked out.
		if (licenseInstance != null) {
			licenseInstance.checkInLicense("SimpleEditor");
		}
	}

	/*-------------------------------------------------------------------------
	 * Implementation of BrowserControl
	 *-----------------------------------------------------------------------*/

	public String getURLEncodedMathML() {
		// Each MathML getter serialises the panel's current equation document at call time, so
		// results reflect the latest edits.
		return EquationUtilities.getURLEncodedMathML(editorPanel
				.getMathMLDocument());
	}

	public String getURLEncodedContentMathML() {
		return EquationUtilities.getURLEncodedContentMathML(editorPanel
				.getMathMLDocument());
	}

	/**
	 * The escaped variants return exactly the URL-encoded forms.
	 */
	public String getEscapedMathML() {
		return getURLEncodedMathML();
	}

	public String getEscapedContentMathML() {
		return getURLEncodedContentMathML();
	}

	public String getDoubleEscapedMathML() {
		return EquationUtilities.getDoubleEscapedMathML(editorPanel
				.getMathMLDocument());
	}

	public String getDoubleEscapedContentMathML() {
		return EquationUtilities.getDoubleEscapedContentMathML(editorPanel
				.getMathMLDocument());
	}

	/**
	 * True selects the content-markup variant and false the presentation one.
	 */
	public String getDoubleEscapedMathML(boolean asContentMathML) {
		if (asContentMathML) {
			return getDoubleEscapedContentMathML();
		} else {
			return getDoubleEscapedMathML();
		}
	}

	public String getPackedMathML() {
		return EquationUtilities.getPackedMathML(editorPanel.getMathMLDocument());
	}

	public String getPackedContentMathML() {
		return EquationUtilities.getPackedContentMathML(editorPanel
				.getMathMLDocument());
	}

	public String getMathML() {
		return EquationUtilities.getMathML(editorPanel.getMathMLDocument());
	}

	public String getContentMathML() {
		return EquationUtilities
				.getContentMathML(editorPanel.getMathMLDocument());
	}

	/**
	 * The trailing false makes the whole document the output; the selection variant below passes
	 * true.
	 */
	public String getFormattedMathML(int attributeOption, int namespaceOption,
			boolean prettyPrinting, String version, int indentAmount) {
		return EquationUtilities.getFormattedMathML(editorPanel
				.getMathMLDocument(), attributeOption, namespaceOption,
				prettyPrinting, version, indentAmount, false);
	}

	public String getFormattedMathMLSelection(int attributeOption,
			int namespaceOption, boolean prettyPrinting, String version,
			int indentAmount) {
		return EquationUtilities.getFormattedMathML(editorPanel
				.getMathMLDocument(), attributeOption, namespaceOption,
				prettyPrinting, version, indentAmount, true);
	}

	/**
	 * Uses fixed options: attribute option 0, namespace option 0, no pretty printing, an empty
	 * version and zero indent, restricted to the selection.
	 */
	public String getSelection() {
		return EquationUtilities.getFormattedMathML(editorPanel
				.getMathMLDocument(), 0,
				0, false, "",
				0, /* input selection only */true);
	}

	/**
	 * Differs from getSelection only in passing attribute option 2.
	 */
	public String getContentSelection() {
		return EquationUtilities.getFormattedMathML(editorPanel
				.getMathMLDocument(), 2,
				0, false, "", 0,
				/* input selection only */true);
	}

	public int getPointSize() {
		// The panel keeps sizes in internal units; this converts back to screen points, the
		// inverse of setPointSize.
		return BoxUtilities.internalToScreenDPI(editorPanel.getPointSize());
	}

	public void setPointSize(int point_size) {
		editorPanel.setPointSize(BoxUtilities
				.screenToInternalDPI(point_size));
		// Repaint is needed for the new size to show.
		editorPanel.repaintEquation();
	}

	public int getScreenFontSize() {
		return editorPanel.getScreenFontSize();
	}

	public void highlightSyntax(boolean highlighting) {
		editorPanel.highlightSyntax(highlighting);
	}

	public void setPromptString(String promptString) {
		editorPanel.setPromptString(promptString);
	}

	public Image getEquationImage() {
		return editorPanel.getEquationImage();
	}

	public Image getEquationImage(int imageType) {
		return editorPanel.getEquationImage(imageType);
	}

	public Image getEquationImage(int imageType, String gifDither) {
		return editorPanel.getEquationImage(imageType, gifDither);
	}

	/**
	 * Clears the clipboard, then the editing state, then the equation.
	 */
	public void clearEquation() {
		editorPanel.resetClipboard();
		editorPanel.resetState();
		editorPanel.clearCurrentEquation();
	}

	public boolean isEquationEmpty() {
		return EquationUtilities.isEquationEmpty(editorPanel
				.getMathMLDocument());
	}

	public boolean isEmpty() {
		return isEquationEmpty();
	}

	public void setMathML(String s) {
		// Calls made without a license are silently ignored.
		if (hasLicense) {
			editorPanel.setMathML(s);
		}
	}

	public void setURLEncodedMathML(String s) {
		// Decodes the URL-encoded text before handing it to the panel, so callers pass the encoded
		// form.
		editorPanel.setMathML(EquationUtilities.getURLDecodedString(s));
	}

	public void insertMathMLAtCursor(String s) {
		editorPanel.insertMathMLAtCursor(s);
	}

	public int getAppletHeight() {
		return editorPanel.getAppletHeight();
	}

	/**
	 * Parses the text as screen points and converts it to internal units. For example, "24"
	 * measures at screenToInternalDPI(24), while "abc" logs a message and returns the height at
	 * the current size.
	 */
	public int getAppletHeightAt(String pointSize) {
		int myPointSize = 18;
		try {
			myPointSize = Integer.parseInt(pointSize);
		} catch (Exception e) {
			System.out.println(Messages.getString("Number format is wrong, return applet height " +
					"at current point size."));
			return editorPanel.getAppletHeight();
		}
		return editorPanel.getAppletHeight(BoxUtilities
				.screenToInternalDPI(myPointSize));
	}

	public int appletHeight() {
		return getAppletHeight();
	}

	public int appletHeight(String pointSize) {
		return getAppletHeightAt(pointSize);
	}

	/**
	 * Converts the number to text and reuses the parsing path, so the result matches
	 * appletHeight(String).
	 */
	public int appletHeight(int pointSize) {
		 return getAppletHeightAt(""+pointSize);
	}

	public int getPreferredHeight() {
		return editorPanel.getPreferredHeight();
	}

	/**
	 * Same parse and fallback rule as getAppletHeightAt, applied to the preferred equation height.
	 */
	public int getPreferredHeightAt(String pointSize) {
		int myPointSize = 18;
		try {
			myPointSize = Integer.parseInt(pointSize);
		} catch (Exception e) {
			System.out.println(Messages.getString("Number format is wrong, return equation height " +
					"at current point size."));
			return editorPanel.getPreferredHeight();
		}
		return editorPanel.getPreferredHeight(BoxUtilities
				.screenToInternalDPI(myPointSize));
	}

	public int preferredHeight() {
		return getPreferredHeight();
	}

	public int preferredHeight(String pointSize) {
		return getPreferredHeightAt(pointSize);
	}

	public int preferredHeight(int pointSize) {
		return getPreferredHeightAt(""+pointSize);
	}

	public int getPreferredWidth() {
		return editorPanel.getPreferredWidth();
	}

	/**
	 * Same parse and fallback rule, applied to the preferred width.
	 */
	public int getPreferredWidthAt(String pointSize) {
		int myPointSize = 18;
		try {
			myPointSize = Integer.parseInt(pointSize);
		} catch (Exception e) {
			System.out.println(Messages.getString("Number format is wrong, return equation width " +
					"at current point size."));
			return editorPanel.getPreferredWidth();
		}
		return editorPanel.getPreferredWidth(BoxUtilities
				.screenToInternalDPI(myPointSize));
	}

	public int preferredWidth() {
		return getPreferredWidth();
	}

	public int preferredWidth(String pointSize) {
		return getPreferredWidthAt(pointSize);
	}

	public int preferredWidth(int pointSize) {
		// Unlike its siblings, this converts the number directly instead of going through the
		// string form.
		return editorPanel.getPreferredWidth(BoxUtilities.screenToInternalDPI(pointSize));
	}

    public int getPreferredAscent() {
        return editorPanel.getPreferredAscent();
    }

    /**
     * Same parse and fallback rule, applied to the preferred ascent.
     */
    public int getPreferredAscentAt(String pointSize) {
        int myPointSize = 18;
        try {
            myPointSize = Integer.parseInt(pointSize);
        } catch (Exception e) {
            System.out.println(Messages.getString("Number format is wrong, return equation ascent " +
                    "at current point size."));
            return editorPanel.getPreferredAscent();
        }
        return editorPanel.getPreferredAscent(BoxUtilities
                .screenToInternalDPI(myPointSize));
    }

    public int preferredAscent() {
        return getPreferredAscent();
    }

    public int preferredAscent(String pointSize) {
        return getPreferredAscentAt(pointSize);
    }

    public int preferredAscent(int pointSize) {
        return getPreferredAscentAt(""+pointSize);
    }

	public void hideToolbar() {
		editorPanel.hideToolbar();
	}

	public void showToolbar() {
		editorPanel.showToolbar();
	}

	public String getForegroundColor() {
		return editorPanel.getEquationForeground();
	}

	public void setForegroundColor(String foreground) {
		editorPanel.setEquationForeground(foreground);
	}

	public String getBackgroundColor() {
		return editorPanel.getEquationBackground();
	}

	public void setBackgroundColor(String background) {
		editorPanel.setEquationBackground(background);
	}

	public boolean getDisplayStyle() {
		return editorPanel.getDisplayStyle();
	}

	public void setDisplayStyle(boolean displayStyle) {
		editorPanel.setDisplayStyle(displayStyle);
	}

	public boolean getAutoItalics() {
		return editorPanel.getAutoItalics();
	}

	public void setAutoItalics(boolean autoItalics) {
		editorPanel.setAutoItalics(autoItalics);
	}

	public boolean getAutoFunctions() {
		return editorPanel.getAutoFunctions();
	}

	public void setAutoFunctions(boolean autoFunctions) {
		editorPanel.setAutoFunctions(autoFunctions);
	}

	public boolean getAutoStretchy() {
		return editorPanel.getAutoStretchy();
	}

	public void setAutoStretchy(boolean autoStretchy) {
		editorPanel.setAutoStretchy(autoStretchy);
	}

	public boolean getUpperGreekNormal() {
		return editorPanel.getUpperGreekNormal();
	}

	public void setUpperGreekNormal(boolean upperGreekNormal) {
		editorPanel.setUpperGreekNormal(upperGreekNormal);
	}

	public boolean getDifferentialDDoubleStruck() {
		// This setting lives in FontMapper's static state rather than in the panel, so it is not
		// tied to this applet instance.
		return FontMapper.getDifferentialDDoubleStruck();
	}

	public void setDifferentialDDoubleStruck(
			boolean differentialDDoubleStruck) {
		FontMapper
				.setDifferentialDDoubleStruck(differentialDDoubleStruck);
	}

	public void setSpacebarBehavior(int spacebarBehavior) {
		editorPanel.setSpacebarBehavior(spacebarBehavior);
	}

	public int getSpacebarBehavior() {
		return editorPanel.getSpacebarBehavior();
	}

	public void setEditingPreferences(int spacebarBehavior,
			boolean autoStretchy, boolean autoItalics,
			boolean autoFunctions, boolean upperGreekNormal,
			boolean differentialDDoubleStruck) {
		// Applies the six preferences one after another; the last goes to FontMapper rather than
		// the panel.
		editorPanel.setSpacebarBehavior(spacebarBehavior);
		editorPanel.setAutoStretchy(autoStretchy);
		editorPanel.setAutoItalics(autoItalics);
		editorPanel.setAutoFunctions(autoFunctions);
		editorPanel.setUpperGreekNormal(upperGreekNormal);
		FontMapper.setDifferentialDDoubleStruck(differentialDDoubleStruck);
	}

	public String getVersion() {
		return VersionInfo.getVersion();
	}

	public void setToolbarConfig(String config) {
		// Alias kept for the older method name.
		setToolbarMarkup(config);
	}

	public void setToolbarMarkup(String markup) {
		editorPanel.setToolbarString(markup);
	}

	public void setHelp(int mode, String url) {
		// Help settings are static on HelpInfo, not per panel.
		HelpInfo.setHelpType(mode, url);
	}

	public void setDefaultStatus(String status) {
		// Needs the handler that a licensed init creates.
		handler.setDefaultStatus(status);
	}

	public void setDefaultEquationStyle(String foreground, int pointSize,
			String background, String displayStyle) {
		editorPanel.setDefaultEquationStyle(foreground, pointSize, background,
				displayStyle);
	}

	public void setDefaultEquationFont(Font font) {
		// Sets the broker's default font and also takes the font's size as the panel's point size,
		// converted to internal units.
		FontBroker.setDefaultFont(font);
		editorPanel.setPointSize(BoxUtilities.screenToInternalDPI(font.getSize()));
	}

	public Equation getMathMLDocument() {
		return editorPanel.getMathMLDocument();
	}

	public void refresh() {
		// Clears the selection before repainting, then gives focus back to the editor.
		editorPanel.clearSelection();
		editorPanel.repaintAll();
		editorPanel.renewFocus();
	}

	/*-------------------------------------------------------------------------
	 * Misc
	 *-----------------------------------------------------------------------*/

	private void initUI() {
		/* Component defaults */
		setFont(UIConstants.EDITOR_FONT);

		/* Overall layout */
		Container containerPane = getContentPane();
		// The editor fills the centre, and the optional Mac button panel goes below it.
		containerPane.setLayout(new BorderLayout());

		/* Create equation editor panel */
		editorPanel = createEditorPanel();
		// From here on, the field refers to the object returned by getContentPane(this), and all
		// later calls go to it.
		editorPanel = (SimpleEditorPanel) editorPanel.getContentPane(this);
		// Parameters are applied before the panel is added to the container.
		updateEditorPanel();
		containerPane.add(editorPanel, BorderLayout.CENTER);

		/* Special case: Mac button panel */

		boolean disableMacButtons = false;
		String disableMacButtonsParam = getParameter("disableMacButtons");
		if ( disableMacButtonsParam != null ) {
			// Only "true" in any case disables the buttons; a missing parameter leaves them
			// enabled.
			disableMacButtons = Boolean.valueOf(disableMacButtonsParam.toLowerCase()).booleanValue();
		}

		// The button panel is built only when the OS name starts with "mac" and the buttons are
		// not disabled.
		if (SystemInfo.OS_NAME.startsWith("mac") && (!disableMacButtons)) {
			/* button panel color */
			Color macbg = ColorDictionary.resolveColor(getDeprecatedAttributePair("maccolor", "macButtonBackground"));
			// Falls back to the default panel colour when neither colour parameter resolves.
			if (macbg == null)
				macbg = UIConstants.BUTTON_PANEL_BACKGROUND;

			/* Container panel */
			JPanel macButtonPanel = new JPanel();
			macButtonPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 5));
			macButtonPanel.setBackground(macbg);

			/* Label */
			macButtonPanel.add(new JLabel(Messages.getString("Title:") + " "));
			/* Text entry */
			mac_text_field = new JTextField(30);

			String title = this.getParameter("title");
			// The optional "title" parameter pre-fills the text field.
			if (title != null)
				mac_text_field.setText(title);

			macButtonPanel.add(mac_text_field);
			/* Submit button */
			JButton button = new FixedSizeButton(Messages.getString("submit"));
			macButtonPanel.add(button);
			/* And, its listener... */
			button
					.addMouseListener(new MacButtonAdapter(
							SimpleEditorApplet.this));
			// Placed at the south edge, below the editor.
			containerPane.add(macButtonPanel, BorderLayout.SOUTH);
		}
	}

	/*-------------------------------------------------------------------------
	 * The workhorse
	 *-----------------------------------------------------------------------*/

	protected SimpleEditorPanel createEditorPanel() {
		// Protected so a subclass can supply another panel; it reads the handler field, so it must
		// run after init creates the handler.
		return new MyEditorPanel(handler);
	}

	/**
	 * Reads each applet parameter and applies it to the panel; parameters that are absent leave
	 * the panel's defaults, except where a default is set here.
	 */
	private void updateEditorPanel() {
		/* Toolbars */
		String toolbarString = getDeprecatedAttributePair("toolbar",
				"toolbarMarkup");
		// Without either toolbar parameter, the named standard toolbar is used with no config.
		if (toolbarString == null) { // no toolbar specified
			/* Use standard toolbar as default */
			editorPanel.setToolbarNameAndConfig(DEFAULT_TOOLBAR_NAME, null);
		} else { // parse config string and set toolbar
			/* On Mac OS versions before 10 the markup is unescaped here */
			if (SystemInfo.OS_NAME.startsWith("mac")
					&& SystemInfo.OS_MAJOR_NUMERICAL_VERSION < 10) {
				toolbarString = EquationUtilities
						.unescapeMathML(toolbarString);
			}
			editorPanel.setToolbarString(toolbarString);
		}

		/* Point size */
		String sizeString = getDeprecatedAttributePair("size", "pointSize");
		// An empty or non-numeric size is ignored, and the panel keeps its current point size.
		if ((sizeString != null) && (sizeString.length() > 0)) {
			try {
				int size = BoxUtilities.screenToInternalDPI(Integer
						.parseInt(sizeString));
				editorPanel.setPointSize(size);
			} catch (NumberFormatException nfe) {
			}
		}

		/* foreground / background */
		String foreground = getParameter("foreground");
		if (foreground != null) {
			editorPanel.setEquationForeground(foreground);
		}
		String background = getParameter("background");
		if (background != null) {
			editorPanel.setEquationBackground(background);
		}

		/* Enable/disable display style? */
		String displayStyleParam = getDeprecatedAttributePair("displaystyle",
				"displayStyle");
		if (displayStyleParam != null) {
			// Boolean parameters follow the same rule throughout: only "true" in any case means
			// true, and any other present value means false.
			editorPanel.setDisplayStyle(Boolean.valueOf(displayStyleParam
					.toLowerCase()).booleanValue());
		}

		/* Enable/disable auto italics? */
		String autoItalicsParam = getDeprecatedAttributePair("autoitalics",
				"autoItalics");
		if (autoItalicsParam != null) {
			editorPanel.setAutoItalics(Boolean.valueOf(
					autoItalicsParam.toLowerCase()).booleanValue());
		}

		/* Enable/disable common functions recognition (no italics, spacing) */
		String autoFunctionsParam = getDeprecatedAttributePair("autofunctions",
				"recognizeCommonFunctions");
		// Unlike the other flags, function recognition is switched on when the parameter is
		// absent.
		if (autoFunctionsParam != null) {
			editorPanel.setAutoFunctions(Boolean.valueOf(
					autoFunctionsParam.toLowerCase()).booleanValue());
		} else { // enable by default
			editorPanel.setAutoFunctions(true);
		}

		/* Enable/disable auto stretchy? */
		String autoStretchyParam = getDeprecatedAttributePair("autostretchy",
				"autoStretchy");
		if (autoStretchyParam != null) {
			editorPanel.setAutoStretchy(Boolean.valueOf(
					autoStretchyParam.toLowerCase()).booleanValue());
		}

		/* Enable/disable Upper Greek normal? */
		String normalGreekParam = getParameter("upperGreekNormal");
		if (normalGreekParam != null) {
			editorPanel.setUpperGreekNormal(Boolean.valueOf(
					normalGreekParam.toLowerCase()).booleanValue());
		}

		/* Enable/disable dd doublestruck? */
		String ddParam = getParameter("ddDoubleStruck");
		if (ddParam != null) {
			FontMapper.setDifferentialDDoubleStruck(Boolean
					.valueOf(ddParam.toLowerCase()).booleanValue());
		}

		/* Spacebar behavior */
		String spacebarBehaviorParam = getParameter("spacebarBehavior");
		// A non-numeric value is ignored.
		if (spacebarBehaviorParam != null && spacebarBehaviorParam.length()>0) {
			try {
				int spacebarBehavior = Integer.parseInt(spacebarBehaviorParam);
				editorPanel.setSpacebarBehavior(spacebarBehavior);
			} catch (NumberFormatException nfe) {
			}
		}
		/* User-customizable help pages? */
		String helpParam = getParameter("helpURL");
		if (helpParam != null) {
			URL helpURL = null;
			try {
				helpURL = new URL(helpParam);
			} catch (MalformedURLException e) {
				/* Try getting full URL from document URL + relative help param */
				try {
					helpURL = new URL(getDocumentBase(), helpParam);
				} catch (MalformedURLException e2) {
				}
			}
			if (helpURL != null) {
				// Help type 2 is used for a page-supplied URL.
				HelpInfo.setHelpType(2, helpURL
						.toString());
			}
		}

		/* initialize MathML, or at least an empty equation */
		String mathMLParam = getDeprecatedAttributePair("eq", "mathML");
		// Plain markup in "mathML" or "eq" wins; the URL-encoded parameters are read only when it
		// is missing or empty.
		if ((mathMLParam == null) || (mathMLParam.length() == 0)) {
			mathMLParam = EquationUtilities
					.getURLDecodedString(getDeprecatedAttributePair(
							"url_encoded_eq", "urlEncodedMathML"));
		}
		if (mathMLParam == null) {
			// With no markup at all, the editor starts on an empty math element.
			mathMLParam = "<math><mrow></mrow></math>";
		} else {
			/* On Mac OS versions before 10 the markup is unescaped here */
			if (SystemInfo.OS_NAME.startsWith("mac")
					&& SystemInfo.OS_MAJOR_NUMERICAL_VERSION < 10) {
				mathMLParam = EquationUtilities.unescapeMathML(mathMLParam);
			}
		}
		// Loads the markup as the panel's initial equation.
		editorPanel.initDesignViewMathML(mathMLParam);

		/* Enable/disable unsigned clipboard actions? */
		String unsignedClipboardParam = getParameter("enableUnsignedClipboard");
		if (unsignedClipboardParam != null) {
			editorPanel.setUnsignedClipboardEnabled(Boolean.valueOf(
					unsignedClipboardParam.toLowerCase()).booleanValue());
		}

		/*
		 * Set default P2C Parameters conversionContext --> "p2cConversionContext"
		 * functionNames --> "p2cFunctionNames"
		 */
		String conversionContextParam = getDeprecatedAttributePair(
				"conversionContext", "p2cConversionContext");
		if (conversionContextParam != null) {
			// Passed to the panel as its default content hints.
			editorPanel.setDefaultContentHints(conversionContextParam);
		}

		String functionNamesParam = getDeprecatedAttributePair("functionNames",
				"p2cFunctionNames");
		if (functionNamesParam != null) {
			// Passed to the panel as its function name list.
			editorPanel.setFunctionNameList(functionNamesParam);
		}
	}

	/**
	 * Reads the "url" and "doubleEscape" parameters once, at construction, so each click uses
	 * those values.
	 */
	private class MacButtonAdapter extends MouseAdapter {
		JApplet myApplet;
		String baseURL = null;
		boolean doubleEscape = false;
		URL url = null;

		public MacButtonAdapter(JApplet applet) {
			myApplet = applet;
			baseURL = getParameter("url");

			if (SystemInfo.OS_MAJOR_NUMERICAL_VERSION < 10) {
				// When the OS major version is below 10, special characters in the base URL are
				// unescaped.
				if (baseURL != null)
					baseURL = EquationUtilities.unescapeSpecialChars(baseURL);
			}

			if (getParameter("doubleEscape") != null) {
				// Only "true" in any case turns on double escaping.
				doubleEscape = getParameter("doubleEscape").toLowerCase()
						.equals("true");
			}
		}

		/**
		 * Builds base URL, then the eq query, then the title, and asks the browser to show the
		 * result; nothing happens when "url" is missing or empty.
		 */
		public void mouseClicked(MouseEvent e) {
			if (baseURL != null && !"".equals(baseURL)) {
				try {
					String eq = null;
					String title = null;

					String separator = "?";
					if (baseURL.indexOf("?") > 0) {
						separator = "&";
					}

					if (doubleEscape) {
						eq = separator + "eq=" + getDoubleEscapedMathML();
					} else {
						eq = separator + "eq=" + getURLEncodedMathML();
					}

					// Percent-encodes only the listed characters and copies the rest unchanged;
					// for example, "a+b = c" becomes "a%2Bb%20%3D%20c".
					StringBuffer titleText = new StringBuffer(mac_text_field.getText());
					StringBuffer encodedTitle = new StringBuffer();
					// convert some characters to their URI encodings...
					for (int i = 0; i < titleText.length(); i++) {
						if (titleText.charAt(i) == '+')
							encodedTitle.append("%2B");
						else if (titleText.charAt(i) == '&')
							encodedTitle.append("%26");
						else if (titleText.charAt(i) == '?')
							encodedTitle.append("%3F");
						else if (titleText.charAt(i) == '=')
							encodedTitle.append("%3D");
						else if (titleText.charAt(i) == '<')
							encodedTitle.append("%3C");
						else if (titleText.charAt(i) == '>')
							encodedTitle.append("%3E");
						else if (titleText.charAt(i) == ' ')
							encodedTitle.append("%20");
						else
							encodedTitle.append(titleText.charAt(i));
					}
					title = "&title=" + encodedTitle.toString();
					// Width and height are appended only in double-escape mode.
					if (doubleEscape) {
						title += "&w=" + getPreferredWidth() + "&h=" 
							+ getAppletHeight();
					}

					// Any failure, including a malformed URL, is printed and otherwise ignored, so
					// the click has no further effect.
					url = new URL(baseURL + eq + title);
					myApplet.getAppletContext().showDocument(url);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}
	}

	/*-------------------------------------------------------------------------
	 * Inner Classes
	 *-----------------------------------------------------------------------*/

	private class MyEditorPanel extends SimpleEditorPanel {

		/**
		 * Routes the panel's status and prompt text to the applet's status line.
		 */
		public MyEditorPanel(Handler handler) {
			super(handler);
		}

		public void showStatusline(String text) {
			SimpleEditorApplet.this.showStatus(text);
		}

		public void setPromptString(String promptString) {
			// The prompt text is shown as status rather than handled by the base panel.
			SimpleEditorApplet.this.showStatus(promptString);
		}
	}

	/**
	 * The new name wins when both parameters are given; the old name is read only when the new one
	 * is absent. For example, with size=12 and pointSize=16, the result is "16".
	 */
	private String getDeprecatedAttributePair(String oldAttributeName,
			String newAttributeName) {
		String paramValue = getParameter(newAttributeName);
		if (paramValue == null)
			paramValue = getParameter(oldAttributeName);
		return paramValue;
	}

}
