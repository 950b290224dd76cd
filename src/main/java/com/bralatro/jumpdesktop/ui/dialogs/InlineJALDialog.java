/*
 * Walks the user through a list of advice sets one at a time, keeping a ChosenAdvice for each that
 * records the picked pointcut, modifier, jumplet project and method type. setAdviceSets must be
 * called before the dialog area is built, because createDialogArea reads the list without a null
 * check. _selectedIndex is the shared cursor into both _adviceSets and _chosenAdvices: Back and
 * Next move it, and changeCurrentAdvice then refreshes the jumplet, pointcut and modifier combos
 * and selects the matching text in the weaved-source editor. Combo listeners write each pick
 * straight into the current ChosenAdvice, which callers read through getChosenAdvices.
 */
package com.bralatro.jumpdesktop.ui.dialogs;

import com.bralatro.eclipse.core.util.DialogSettingsUtils;
import com.bralatro.jal.inline.advice.Advice;
import com.bralatro.jal.inline.advice.IAdvice;
import com.bralatro.jal.inline.advice.IAdviceSet;
import com.bralatro.jump.common.ui.help.ContextHelpManager;
import com.bralatro.jumpdesktop.ui.JumpDesktopUIPlugin;
import com.bralatro.jumpdesktop.ui.editors.weavedsrceditor.ChosenAdvice;
import com.bralatro.jumpdesktop.ui.utils.JALMethodTypeEnum;
import com.bralatro.jumpdesktop.ui.utils.JumpletUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringUtils;
import org.eclipse.core.resources.IProject;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.texteditor.ITextEditor;

/**
 * This dialog controls the Inline JAL Generator, letting the user pick a
 * jumplet, pointcut and modifier for each advice set.
 * 
 */
public class InlineJALDialog extends QuickJALDialog
{
    /**
     * Modifier tooltips pass through StringUtils.abbreviate with this limit, so a modifier longer
     * than 65 characters shows as its first 62 characters followed by "...".
     */
    private static final int MAX_MODIFIER_TOOLTIP_LENGTH = 65;
	/**
	 * Id given to the Advanced/Basic toggle button in createButtonsForButtonBar and matched in
	 * buttonPressed.
	 */
	public static final int ADVANCED = 1027;

    /**
     * Kept by reference as passed to setAdviceSets; index i here pairs with index i of
     * _chosenAdvices.
     */
    private List<IAdviceSet> _adviceSets;
    private Combo _modifierField;
    /**
     * Parallel to _pointcuts for the current advice set, so pointcut combo item i maps to
     * _modifiers.get(i).
     */
    private List<String> _modifiers;
    /**
     * Changed only by changeCurrentAdvice, which has no bounds check of its own; it stays in range
     * because updateBackNextButtons disables Back at 0 and Next at the last index.
     */
    private int _selectedIndex = 0;
	/**
	 * Empty until populateChosenAdvices adds one entry per advice set at the end of
	 * createDialogArea; until then the populate methods fall back to defaults.
	 */
	private List<ChosenAdvice> _chosenAdvices;
    private ITextEditor _weavedSourceEditor;
    /**
     * Holds the pointcut, modifier and method fields; hidden when the dialog first opens.
     */
    private Composite _advancedContainer;
    /**
     * Still null while createDialogArea runs, because JFace builds the dialog area before the
     * button bar; setAdvancedVisible checks for this.
     */
    private Button _advancedButton;
    
	/**
	 * Set to true only when the checkbox is built, which needs more than one advice set; otherwise
	 * it stays false and applyAllJumplets does nothing.
	 */
	private boolean _applyToAllJumplets;

    public InlineJALDialog (Shell shell, ITextEditor editor)
    {
        super (shell);
        _chosenAdvices = new ArrayList<ChosenAdvice>();
        _weavedSourceEditor = editor;
    }

    public void setAdviceSets (List<IAdviceSet> adviceSets)
    {
    	_adviceSets = adviceSets;
    }

    public List<ChosenAdvice> getChosenAdvices()
    {
    	return _chosenAdvices;
    }

    @Override
    protected void configureShell (Shell shell)
    {
        super.configureShell (shell);
        shell.setText (JumpDesktopUIPlugin.getResourceString (InlineJALDialog.class, "dialog.title")); //$NON-NLS-1$
    }

    /** Creates the Advanced, Cancel, Back, Next and OK buttons of the button bar.
     */
    @Override
    protected void createButtonsForButtonBar (Composite parent)
    {
        _advancedButton = createButton (parent, ADVANCED, JumpDesktopUIPlugin.getResourceString (InlineJALDialog.class, "button.advanced"), false); //$NON-NLS-1$
        createButton (parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);
        createButton (parent, IDialogConstants.BACK_ID, IDialogConstants.BACK_LABEL, false);
        createButton (parent, IDialogConstants.NEXT_ID, IDialogConstants.NEXT_LABEL, false);
        createButton (parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true);
        // Run only after all five buttons exist, since both methods fetch buttons by id and would
        // get null earlier.
        updateBackNextButtons();
        updateButtons();
    }

    /** Only enables the OK button if we have at least one JUMPLET project in the workspace.
     */
    @Override
    protected void updateButtons()
    {
        getButton (IDialogConstants.OK_ID).setEnabled (jumpletProjectsAvailable());
    }

    /**
     * With 3 advice sets, index 0 disables Back, index 1 leaves both enabled and index 2 disables
     * Next; a single set disables both, so the cursor cannot leave the list.
     */
    private void updateBackNextButtons()
    {
        getButton (IDialogConstants.BACK_ID).setEnabled (true);
        getButton (IDialogConstants.NEXT_ID).setEnabled (true);

    	int numAdviceSets = _adviceSets.size();
        if (numAdviceSets == 1)
        {
            getButton (IDialogConstants.BACK_ID).setEnabled (false);
            getButton (IDialogConstants.NEXT_ID).setEnabled (false);
        }
        else if (_selectedIndex == 0)
        {
            getButton (IDialogConstants.BACK_ID).setEnabled (false);
        }
        else if (_selectedIndex == numAdviceSets - 1)
        {
            getButton (IDialogConstants.NEXT_ID).setEnabled (false);
        }
        
        // Made the default again after every step change so that Enter still means OK.
        getShell().setDefaultButton (getButton (IDialogConstants.OK_ID));
    }

    /**
     * A set with zero source length has no existing advice text, so the caret goes to the start of
     * the editor's highlight range with an empty selection; otherwise the set's own source range
     * is selected and revealed.
     */
    private void selectCurrentAdvice()
    {
    	if (_selectedIndex > _adviceSets.size() - 1) return;
    	
    	IAdviceSet adviceSet = _adviceSets.get (_selectedIndex);
    	
    	if (adviceSet.getSourceLength() == 0)
    	{
    		// join point
    		_weavedSourceEditor.selectAndReveal (_weavedSourceEditor.getHighlightRange().getOffset(), 0);
    	}
    	else
    	{
    		// found advice
    		_weavedSourceEditor.selectAndReveal (adviceSet.getSourceStart(), adviceSet.getSourceLength());
    	}
    }

    @Override
    protected void buttonPressed (int buttonId)
    {
        // Back and Next only move the cursor and never reach super, so the dialog stays open.
        if (IDialogConstants.BACK_ID == buttonId)
        {
            changeCurrentAdvice (-1);
        }
        else if (IDialogConstants.NEXT_ID == buttonId)
        {
            changeCurrentAdvice (1);
        }
        else if (1026 == buttonId)
        {
        	// The default handling runs first; after that, every chosen advice receives the
        	// project currently shown in the jumplet combo.
        	super.buttonPressed (buttonId);
            for (ChosenAdvice chosenAdvice : _chosenAdvices)
            {
            	chosenAdvice.setJumplet (_jumplets.get (_jumpletField.getText()));
            }
        }
        else if (ADVANCED == buttonId)
        {
        	setAdvancedVisible (!_advancedContainer.isVisible());
        }
        else
        {
            super.buttonPressed (buttonId);
        }
    }

    private void changeCurrentAdvice (int increment)
    {
		// The order matters: the index moves first, then the jumplet combo is synced, and the
		// pointcut and modifier lists are rebuilt before the two combos that read them are filled.
		_selectedIndex += increment;
    	updateJumpletField();
		initPointcutsAndModifiers();
    	populatePointcutField();
    	populateModifierField();
        updateBackNextButtons();
		selectCurrentAdvice();
    }

    @Override
    protected Control createDialogArea (Composite parent)
    {
        Composite composite = getParentComposite (parent);
        
    	// Maps each jumplet combo label to its project; later lookups use the combo text as the
    	// key.
    	_jumplets = JumpletUtils.getWorkspaceJumpletProjects();

        _settings = DialogSettingsUtils.getSection (JumpDesktopUIPlugin.getDefault(), "InlineJALDialog"); //$NON-NLS-1$

        // Description text

        Label text = new Label (composite, SWT.NONE);
        text.setText (JumpDesktopUIPlugin.getResourceString (InlineJALDialog.class, "text")); //$NON-NLS-1$
        text.setLayoutData (GridDataFactory.swtDefaults().indent (0, 10).span (2, 1).create());

        // Jumplets label field

        constructJumpletField (composite);
        // Also attaches the jumplet selection listener; this is the only call, so the listener is
        // added once.
        populateJumpletField();
		// Must come before constructing the pointcut field, because initPointcutField fills the
		// combo from _pointcuts.
		initPointcutsAndModifiers();
    	
    	if (_adviceSets.size() > 1) constructApplyAllCheckbox (composite);
        
        _advancedContainer = new Composite (composite, SWT.NONE);
        GridLayout gl = new GridLayout (2, false);
        // Zero margins let the container's two columns line up with the outer grid's columns.
        gl.marginHeight = 0;
        gl.marginWidth = 0;
		_advancedContainer.setLayout (gl);
		GridData gd;
		gd = new GridData (SWT.FILL, SWT.CENTER, true, false);
		gd.horizontalSpan = 2;
		_advancedContainer.setLayoutData (gd);
    	// The button does not exist yet at this point, so this call only hides the container and
    	// excludes it from layout.
    	setAdvancedVisible (false);

        constructPointcutField (_advancedContainer, true);
        initPointcutField();

        constructModifierField (_advancedContainer);
        initModifierField();

        constructMethodField (_advancedContainer);
        populateMethodField();

        // Reads the jumplet and method combo text, so it has to run after those fields are
        // populated. The pointcut and modifier fields were filled before any chosen advice
        // existed, so they show their defaults (item 0 and the first modifier), which match what
        // this creates for set 0.
        populateChosenAdvices();

    	selectCurrentAdvice();
        ContextHelpManager.setContextHelp (parent, this);
        return composite;
    }

    private void constructApplyAllCheckbox (Composite composite)
    {
    	// An empty zero-size cell fills the first grid column, which puts the checkbox under the
    	// fields in the second column.
    	Composite blank = new Composite (composite, SWT.NONE);
    	GridData gd = new GridData (SWT.BEGINNING, SWT.BEGINNING, false, false);
    	gd.heightHint = 0;
    	gd.widthHint = 0;
    	blank.setLayoutData (gd);
    	
        Button applyAll = new Button (composite, SWT.CHECK);
        applyAll.setText (JumpDesktopUIPlugin.getResourceString (InlineJALDialog.class, "button.applyAllCheckbox"));
    	gd = new GridData (SWT.FILL, SWT.FILL, true, true);
    	gd.horizontalIndent = 2;
    	applyAll.setLayoutData (gd);
    	applyAll.setSelection (true);
    	_applyToAllJumplets = true;
    	applyAll.addListener (SWT.Selection, new Listener()
	    	{
	    		@Override
    			public void handleEvent (Event e)
    		    {
    				// Flips the flag instead of reading the checkbox; the two stay in step because
    				// both start as true. Turning the option on copies the current jumplet to
    				// every advice.
    				_applyToAllJumplets = !_applyToAllJumplets;
    				applyAllJumplets();
    		    }
    	});
    }//-------------------------------------------------------------------------

    private void applyAllJumplets()
    {
    	// When the option is off, a jumplet pick affects only the current advice, through the
    	// jumplet listener.
    	if (!_applyToAllJumplets) return;

        for (ChosenAdvice chosenAdvice : _chosenAdvices)
        {
        	chosenAdvice.setJumplet (_jumplets.get (_jumpletField.getText()));
        }
    }
    
    private void setAdvancedVisible (boolean visible)
    {
    	_advancedContainer.setVisible (visible);
    	((GridData) _advancedContainer.getLayoutData()).exclude = !visible;
    	if (_advancedButton != null)
    	{
    		if (visible)
    		{
    			_advancedButton.setText (JumpDesktopUIPlugin.getResourceString (InlineJALDialog.class, "button.basic"));
    		}
    		else
    		{
        		_advancedButton.setText (JumpDesktopUIPlugin.getResourceString (InlineJALDialog.class, "button.advanced"));
    		}
	    	
	    	// Resizes to the new preferred size while keeping the bottom edge fixed: if the height
	    	// goes from 400 to 520, y moves up by 120; if it shrinks to 300, y moves down by 100.
	    	Point size = getShell().computeSize (-1, -1, true);
	        getShell().setBounds (getShell().getBounds().x,
	        		getShell().getBounds().y - (size.y - getShell().getBounds().height), size.x, size.y);	        
    	}
    }

    @Override
    protected void populatePointcutField()
    {
    	_pointcutField.setItems (new String[0]);
        if (_pointcuts != null && !_pointcuts.isEmpty())
        {
            int i = 0;
            for (String pointcut : _pointcuts)
            {
            	String shortPCName = getShortPointcutName (pointcut);
            	_pointcutField.add (shortPCName);
            	// The data key is the short name plus the item index, so items with the same short
            	// name keep distinct full pointcuts; "Method Entry" at index 2 is stored under
            	// "Method Entry2". The index increments only here.
            	_pointcutField.setData (shortPCName+ i++, pointcut);
            }

            _pointcutField.select (0);
            // Item 0 is selected, so its key is its text plus "0"; the tooltip shows the full
            // pointcut.
            _pointcutField.setToolTipText (_pointcutField.getData (_pointcutField.getText() + "0").toString());
           
         // Delayed SWT operation
            Shell shell = getShell();
            // Queued to run later on the UI thread, so the collapse of the text selection takes
            // effect after the current widget updates.
            shell.getDisplay().asyncExec (new Runnable()
            {
                @Override
				public void run()
                {
                    _pointcutField.setSelection (new Point (0, 0));
                }
            });
        }
        
        // Before the chosen advices exist, item 0 stays selected.
        if (_chosenAdvices == null || _chosenAdvices.isEmpty()) return;

    	ChosenAdvice chosenAdvice = _chosenAdvices.get (_selectedIndex);
    	String chosenPointcut = chosenAdvice.getAdvice().getPointcut();
        // Rebuilds each key from item text and index to find the item whose full pointcut equals
        // the one stored in the current chosen advice; with no match, item 0 stays selected.
        for (int i = 0; i < _pointcutField.getItemCount(); i++)
        {
        	String shortPointcut = _pointcutField.getItem (i);
        	Object pointcut = _pointcutField.getData (shortPointcut + i);
        	if (pointcut != null && pointcut.equals (chosenPointcut))
        	{
        		_pointcutField.select (i);
        		break;
        	}
        }
    } //-------------------------------------------------------------------------
    
    /**
     * For example, "Pointcuts.getMethodEntryPointcut().getCalls()" becomes
     * "MethodEntryPointcut().getCalls()", splits into "MethodEntryPointcut()" and "Calls()", joins
     * to "MethodEntryCalls" and comes out as "Method Entry Calls". Each component must contain
     * "Pointcut" or "(", or substring throws.
     */
    private String getShortPointcutName (String pointcut)
    {
    	String result = pointcut;
    	result = result.substring (result.indexOf ("get") + 3);
    	String[] pointcutComponents = result.split ("\\.get");
    	result = "";
    	for (String pointcutComponent : pointcutComponents)
    	{
    		if (pointcutComponent.contains ("Pointcut"))
    		{
    			result += pointcutComponent.substring (0, pointcutComponent.indexOf ("Pointcut"));
    		}
    		else
    		{
    			result += pointcutComponent.substring (0, pointcutComponent.indexOf ("("));
    		}
    	}
    	
    	// The matcher scans the string as it was before any spaces were added, so i counts the
    	// spaces inserted so far and shifts each later match position by that amount.
    	Matcher matcher = Pattern.compile ("([A-Z])").matcher (result);
    	int i = 0;
    	while (matcher.find())
    	{
    		if (matcher.start() != 0)
    		{
    			result = result.substring (0, matcher.start() + i) + " " + result.substring (matcher.start() + i++);
    		}
    	}
    	
    	return result;
    } //-------------------------------------------------------------------------

    @Override
    protected void populateJumpletField()
    {
    	super.populateJumpletField();

    	// A pick is stored in the current chosen advice and, when apply-all is on, in every chosen
    	// advice.
    	_jumpletField.addListener (SWT.Selection, new Listener()
    	{
    		@Override
			public void handleEvent (Event e)
		    {
    			_chosenAdvices.get (_selectedIndex).setJumplet (_jumplets.get (_jumpletField.getText()));
    			applyAllJumplets();
		    }
    	});
    } //-------------------------------------------------------------------------

    protected void updateJumpletField()
    {
    	// Selects the combo item whose project equals the one stored for this step; if there is no
    	// stored project or no match, the previous selection stays.
    	ChosenAdvice chosenAdvice = _chosenAdvices.get (_selectedIndex);
    	IProject chosenJumplet = chosenAdvice.getJumplet();
        for (int i = 0; i < _jumpletField.getItemCount(); i++)
        {
        	String jumplet = _jumpletField.getItem (i);
        	IProject jumpletProject = _jumplets.get (jumplet);
        	if (chosenJumplet == null || jumpletProject == null) continue;
        	if (jumpletProject.equals (chosenJumplet))
        	{
        		_jumpletField.select (i);
        		break;
        	}
        }
    } //-------------------------------------------------------------------------

    private void initPointcutsAndModifiers()
    {
    	// With no advice sets, the previous lists are left in place.
    	if (_adviceSets == null || _adviceSets.isEmpty()) return;

        IAdviceSet adviceSet = _adviceSets.get (_selectedIndex);
        List<String> pointcuts = new ArrayList<String>();
        List<String> modifiers = new ArrayList<String>();

        List<IAdvice> advices = adviceSet.getAdvices();
        for (IAdvice advice : advices)
        {
            pointcuts.add (advice.getPointcut());
            modifiers.add (advice.getModifier());
        }
        _pointcuts = pointcuts;
        _modifiers = modifiers;
    }

    /** Method that initializes the pointcut field and its listener.
     */
    @Override
    protected void initPointcutField()
    {
        // Called once from createDialogArea, so the listener below is attached once; later
        // refreshes call populatePointcutField directly.
        populatePointcutField();

        _pointcutField.addListener (SWT.Selection, new Listener()
	    	{
	    		@Override
    			public void handleEvent (Event e)
    		    {
        			ChosenAdvice ca = _chosenAdvices.get (_selectedIndex);
        			// Picking a pointcut also replaces the modifier with the one at the same index
        			// in the parallel _modifiers list. The modifier combo is then rebuilt to show
        			// only entries equal to that modifier.
        			ca.getAdvice().setPointcut (_pointcutField.getData (_pointcutField.getText() + _pointcutField.getSelectionIndex()).toString());
        			ca.getAdvice().setModifier (_modifiers.get (_pointcutField.getSelectionIndex()));
        			
        			populateModifierField();
        		    _pointcutField.setToolTipText (_chosenAdvices.get (_selectedIndex).getAdvice().getPointcut());
        		    _modifierField.setToolTipText (StringUtils.abbreviate (_chosenAdvices.get (_selectedIndex).getAdvice().getModifier(), MAX_MODIFIER_TOOLTIP_LENGTH));
    		    }
    	});
    } //-------------------------------------------------------------------------

    /**
     * Constructs the modifier field.
     * 
     * @param composite  The parent composite of the Modifier label and field.
     */
    protected void constructModifierField (Composite composite)
    {
        GridData gd = new GridData (SWT.BEGINNING, SWT.CENTER, false, false);
        Label label = new Label (composite, SWT.NONE);
        label.setText (JumpDesktopUIPlugin.getResourceString (InlineJALDialog.class, "modifier.label")); //$NON-NLS-1$
        label.setLayoutData (gd);

        gd = new GridData (SWT.FILL, SWT.CENTER, true, false);
        gd.widthHint = 300;
        // Read-only, so the user can only pick listed entries, and the listener always sees a
        // valid selection index.
        _modifierField = new Combo (composite, SWT.READ_ONLY);
        _modifierField.setLayoutData (gd);
    }//-------------------------------------------------------------------------

    /** Method that initializes the Modifier field and its listener.
    */
   protected void initModifierField()
   {
       populateModifierField();

       _modifierField.addListener (SWT.Selection, new Listener()
   		{
   			@Override
			public void handleEvent (Event e)
   		    {
   				// Looks up the full modifier through the same text-plus-index key scheme that
   				// populateModifierField uses.
   				_chosenAdvices.get (_selectedIndex).getAdvice().setModifier (_modifierField.getData (
   						_modifierField.getText() + _modifierField.getSelectionIndex()).toString());
   			    _modifierField.setToolTipText (StringUtils.abbreviate (_chosenAdvices.get (_selectedIndex).getAdvice().getModifier(),
   			    		MAX_MODIFIER_TOOLTIP_LENGTH));
   		    }
   	});
   }//-------------------------------------------------------------------------
   
   /**
    * Populates the _modifierField control with the modifiers matching the current advice,
    * or with the first modifier when no advice has been chosen yet.
    */
   protected void populateModifierField()   
   {
	   _modifierField.setItems (new String[0]);

	   if (_modifiers == null || _modifiers.isEmpty()) return;

	   ChosenAdvice chosenAdvice = null;
       
	   if (!_chosenAdvices.isEmpty())
	   {
	       chosenAdvice = _chosenAdvices.get (_selectedIndex);
	       String chosenModifier = chosenAdvice.getAdvice().getModifier();
	       int i = 0;
	       // Only modifiers equal to the chosen one are listed, and i counts only the added
	       // entries, so the keys run name+0, name+1 and so on, matching the combo indices the
	       // listener uses. Several advices with the same modifier give several entries.
	       for (String modifier : _modifiers)
	       {
	    	   if (modifier != null && modifier.equals (chosenModifier))
	    	   {
		           String shortModifierName = getShortModifierName (modifier);
		           _modifierField.add (shortModifierName);
		           _modifierField.setData (shortModifierName + i++, modifier);
	    	   }
	       }
	       _modifierField.setToolTipText (StringUtils.abbreviate (_modifiers.get (0), MAX_MODIFIER_TOOLTIP_LENGTH));
	       _modifierField.select (0);
	   }
	   else
	   {
           // Before the chosen advices exist, only the first advice's modifier is shown, which is
           // the one populateChosenAdvices later copies for set 0.
           String shortModifierName = getShortModifierName (_modifiers.get (0));
           _modifierField.add (shortModifierName);
           _modifierField.setData (shortModifierName + 0, _modifiers.get (0));
	       _modifierField.select (0);
	       _modifierField.setToolTipText (StringUtils.abbreviate (_modifiers.get (0), MAX_MODIFIER_TOOLTIP_LENGTH));
	   }
   } //-------------------------------------------------------------------------
   
   /**
    * For example, "Modifiers.logEntryTime(x)" becomes "logEntryTime" after cutting at the first
    * "." and the first "(", then "log Entry Time", and finally "Log Entry Time". With no ".", the
    * cut starts at index 0; a modifier without "(" throws.
    */
   private String getShortModifierName (String modifier)
   {
	   String result = modifier;
	   result = result.substring (result.indexOf (".") + 1);
	   result = result.substring (0, result.indexOf ("("));
	   Matcher matcher = Pattern.compile ("([A-Z])").matcher (result);
	   	int i = 0;
	   	while (matcher.find())
	   	{
	   		if (matcher.start() != 0)
	   		{
	   			result = result.substring (0, matcher.start() + i) + " " + result.substring (matcher.start() + i++);
	   		}
	   	}

	   	result = StringUtils.capitalize (result);

	   	return result;
   } //-------------------------------------------------------------------------
   
   private void populateChosenAdvices()
   {
        for (IAdviceSet adviceSet : _adviceSets)
        {
            List<IAdvice> advices = adviceSet.getAdvices();
            // Each advice set must hold at least one advice; its first advice seeds the choice.
            IAdvice advice = advices.get (0);

            IProject jumplet = null;
            JALMethodTypeEnum methodType = null;
            if (jumpletProjectsAvailable())
            {
            	// Every set starts with the same jumplet and method type, taken from the current
            	// combos; both stay null when no jumplet project exists.
            	jumplet = _jumplets.get (_jumpletField.getText());
            	methodType = JALMethodTypeEnum.findByString (_methodField.getText());
            }
        	// Builds a new Advice from the pointcut and modifier, so the listeners' setPointcut
        	// and setModifier calls change this object and not the advice inside the set.
        	_chosenAdvices.add (new ChosenAdvice (new Advice (advice.getPointcut(), advice.getModifier()),
        			jumplet, methodType));
        }
   }//-------------------------------------------------------------------------
}
