/*
 * Builds and maintains the editable details form shown beside the aspects tree of the jumplet
 * editor, for whichever aspect, pointcut or modifier node is selected. Each selection change, or
 * each edit that changes the layout, runs reset: it clears the three lookup maps, disposes every
 * widget under the parent composite and rebuilds a two-column label/control grid chosen by node
 * type and, for pointcuts and modifiers, by their type names. Text edits come back through
 * modifyText and combo edits through an anonymous listener. Both write straight into the model
 * node, refresh the tree's content provider and mark this part and the tree's current aspect
 * dirty. Because widgets are recreated, code that needs a control after a rebuild looks it up
 * again by its field id.
 */
package com.bralatro.jumpdesktop.ui.editors.jumpleteditor.pages.aspects;

import com.bralatro.jump.common.ui.help.ContextHelpManager;
import com.bralatro.jump.common.ui.utils.JumpCommonUIMainImageUtils;
import com.bralatro.jumpdesktop.ui.JumpDesktopUIPlugin;
import com.bralatro.jumpdesktop.ui.editors.jumpleteditor.JumpletEditor;
import com.bralatro.jumpdesktop.ui.model.Aspect;
import com.bralatro.jumpdesktop.ui.model.Modifier;
import com.bralatro.jumpdesktop.ui.model.Node;
import com.bralatro.jumpdesktop.ui.model.Pointcut;
import com.bralatro.jumpdesktop.ui.utils.JALUtils;
import com.bralatro.jumpdesktop.ui.utils.JumpUtils;
import com.bralatro.jumpdesktop.ui.utils.MessageUtils;
import com.bralatro.jumpdesktop.ui.utils.ModifierArgument;
import com.bralatro.jumpdesktop.ui.utils.ValidationUtils;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.log4j.Logger;
import org.eclipse.core.resources.IFile;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.TreeSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.IPropertyListener;
import org.eclipse.ui.forms.AbstractFormPart;
import org.eclipse.ui.forms.IDetailsPage;
import org.eclipse.ui.forms.IFormPart;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;

public class JumpletAspectsDetailsPart  extends AbstractFormPart implements IDetailsPage,IPropertyListener,ModifyListener  {

	Logger log = Logger.getLogger(JumpletAspectsDetailsPart.class);
	
	/**
	 * Model node currently shown; the form layout and every edit handler branch on whether it is
	 * an Aspect, Pointcut or Modifier.
	 */
	private Node nodeToDisplay = null;
	
	private boolean isEditable = true;
	
	/**
	 * Tree part this form is paired with; it is told about this details part on every build and
	 * refreshed after model changes.
	 */
	private JumpletAspectsTreePart theTree = null;
	
	/**
	 * Composite handed to createContents; stays null until then, which is why setItem and
	 * selectionChanged only rebuild when it is set.
	 */
	private Composite parent = null;
	
	/**
	 * Maps each text control to the field id it was created with, so modifyText can tell which
	 * model property an event belongs to.
	 */
	private HashMap<Text, String> fieldMap;
	/**
	 * Reverse of fieldMap, used to find a control again by id, for example after a rebuild
	 * disposed the one that fired the event.
	 */
	private HashMap<String, Text> fieldIdMap;
	/**
	 * Holds only the parameter-number and argument-number combos; the combo listener uses
	 * membership here to tell them apart from the modifier type combo.
	 */
	private HashMap<String, Combo> comboMap;
	/**
	 * Modifier type combo of the last modifier form built; the combo listener ignores its events
	 * when a pointcut is shown, and updateModifiers repopulates it if it is still alive.
	 */
	private Combo modifiers = null;
	/**
	 * Pointcut type combo, assigned by every pointcut layout except the method-call one; the combo
	 * listener compares event sources against it to decide on relabelling.
	 */
	private Combo pcTypeCombo = null;
	
	private boolean pageValid = true;
	/**
	 * Read by the five-argument addLabel on the next rebuild to draw the name label in error
	 * colours; set by isAspectNameValid and reset to true after an accepted rename.
	 */
	private boolean aspectNameValid = true;
	private boolean aspectNameEdit = false;
	private String _disabledMessage = null;
	/**
	 * Stays false until the aspect name field is edited, so isAspectNameValid reports valid
	 * without checking anything before the first edit.
	 */
	boolean nameChanged = false;

	public void setPageValid(boolean pageValid) {
		this.pageValid = pageValid;
	}
	
	public JumpletAspectsDetailsPart(Node nodeToDisplay,JumpletAspectsTreePart theTree) {
		this.nodeToDisplay = nodeToDisplay;
		this.theTree = theTree;
		fieldMap = new HashMap<Text, String>();
		fieldIdMap = new HashMap<String, Text>();
		comboMap = new HashMap<String, Combo>();
	}
	
	/**
	 * Switches the form to another node: register with the tree, rebuild only once createContents
	 * has supplied a parent, then refresh the tree so labels match the model.
	 */
	public void setItem(Node node) {
		this.nodeToDisplay = node;
		theTree.setDetails(this);
		if(parent != null) {
			reset(getManagedForm().getToolkit(),parent);
		}
		theTree.getContentProvider().refresh();
	}

	/**
	 * Entry point from the forms framework; keeps the parent for later rebuilds and sets a
	 * margin-free single-column layout so the one section fills it.
	 */
	public void createContents(Composite parent) {
		this.parent = parent;
		FormToolkit toolkit = getManagedForm().getToolkit();	
		// layout the form
		GridLayout layout = new GridLayout(1, false);
		layout.marginTop = 0;
		layout.marginBottom = 0;
		layout.marginLeft = 0;
		layout.marginRight = 0;
		layout.verticalSpacing = 0;
		parent.setLayout(layout);
		// create the sections
		reset(toolkit,parent);
	}

	/**
	 * Clearing the maps first keeps them from holding disposed controls from the previous node.
	 * Disposing the children also disposes the section and all its nested widgets, so the new form
	 * starts empty. layout(true, true) then recomputes sizes for the whole new widget tree.
	 */
	private void reset(FormToolkit toolkit,Composite parent) {
		fieldMap.clear();
		fieldIdMap.clear();
		comboMap.clear();
		// clear out prexisting widgets - to create new ones 
		Control children[] = parent.getChildren();
		if(children != null && children.length > 0) {
			for (int i=0; i < children.length; i++) {
				children[i].dispose();
			}
		}
		createAspectSection(toolkit,parent);
		parent.layout(true,true);
	}
	
	@Override
	public void dispose() {
		super.dispose();
	}
	
	/**
	 * Called by the managed form when the tree selection changes. The selection is cast to
	 * TreeSelection, and only its first element is shown, so a multi-selection displays only that
	 * node.
	 */
	public void selectionChanged(IFormPart part, ISelection selection) {
		// if selection is a pointcut then fill properties from selected pointcut
		// otherwise if a modifier then alter to display modifier details
		theTree.setDetails(this);
		nodeToDisplay = (Node)((TreeSelection)selection).getFirstElement();
		if(parent != null) {
			reset(getManagedForm().getToolkit(),parent);
		}
		theTree.getContentProvider().refresh();
	}

	
	/**
	 * Every build re-registers this part with the tree before widgets are created. A node that is
	 * none of the three handled types leaves the section with an empty client.
	 */
	protected void createAspectSection(FormToolkit toolkit, Composite parent) {
		
		theTree.setDetails(this);
		
		Section aspectSection = toolkit.createSection(parent, Section.TWISTIE | Section.TITLE_BAR | Section.EXPANDED);
        aspectSection.clientVerticalSpacing = 4;
        aspectSection.marginHeight = 5;
        aspectSection.marginWidth = 5;
        aspectSection.setText("Aspect Details");
        GridData td = new GridData(SWT.FILL, SWT.FILL, true, true);
        aspectSection.setLayoutData(td);		
        Composite details = toolkit.createComposite(aspectSection);

	    // Two columns: each addLabel/addX pair fills one row, label on the left and control on the
	    // right, so helpers must always add controls in pairs to keep rows aligned.
	    GridLayout layout = new GridLayout(1, false);
	    layout.verticalSpacing = 7;
	    layout.numColumns = 2;
	    details.setLayout(layout);
        
	    if(nodeToDisplay instanceof Aspect) {
	    	generateAspectUI(toolkit,aspectSection,details);
	    } else if(nodeToDisplay instanceof Pointcut) {
	    	generatePointcutUI(toolkit,aspectSection,details);
	    } else if(nodeToDisplay instanceof Modifier) {
	    	generateModifierUI(toolkit,aspectSection,details);
	    }
		aspectSection.setClient(details);
		toolkit.paintBordersFor(details);
	}
	
	private void generateAspectUI(FormToolkit toolkit, Section aspectSection, Composite details) {
		
		aspectSection.setText("Aspect Details");
        
        // name
		String text = "Aspect Name:";
		String aspectId = nodeToDisplay.getName();
        // The five-argument addLabel is used only here, so only the aspect name label can turn red
        // with an error icon after a failed name check.
        addLabel(toolkit,details,text,"Specifies the name of the Aspect. This name is used to identify he aspect and" +
        		" also in the file name used in the aspects source folder. (Must be a valid java identifier.)",
        		JumpDesktopUIPlugin.getResourceString(this,"invalidAspectName.error"));
        addTextField(toolkit,details,4800,aspectId,true,"Name",
		       		"Specifies the name of the Aspect. This name is used to identify he aspect and also in the file name used in the aspects source folder. (Must be a valid java identifier.)");
        // Baseline for the rename logic in modifyText: an edit whose text equals this value is
        // treated as no change, and a rejected name is restored to it.
        oldAspectName = aspectId;
        
        // number of pointcuts
        addLabel(toolkit,details,"Number of Pointcuts:","Specifies the number of pointcuts defined for this aspect.");
        // The pointcut count is the node's child count, shown as a read-only label rather than a
        // field.
        String numAdvices = Integer.toString(((Node) nodeToDisplay).getNumberOfChildren());
        addLabel(toolkit,details,numAdvices,"Specifies the number of pointcuts defined for this aspect.");

		// Description
		addLabel(toolkit,details,"Description:","Specifies a user specified summary of this Aspect and it's uses.");
		String desc = ((Node) nodeToDisplay).getDescription();
		addTextField(toolkit,details, 4800, desc,isEditable,"Description:","Specifies a user specified summary of this Aspect and it's uses.");
        // show documentation
        ContextHelpManager.setContextHelp(aspectSection, this.getClass().getSimpleName() + ".AspectDetails");		
	}
	
	/**
	 * Label texts for the extra pointcut field; these and the other resource-string constants are
	 * looked up once, when the class is initialised.
	 */
	private static final String ARRAY_TYPE = JumpDesktopUIPlugin.getResourceString(JumpletAspectsDetailsPart.class,"arrayType.label");

	private static final String FIELD_NAME = JumpDesktopUIPlugin.getResourceString(JumpletAspectsDetailsPart.class,"fieldName.label");

	private static final String CONDITION = JumpDesktopUIPlugin.getResourceString(JumpletAspectsDetailsPart.class,"condition.label");

	private static final String STATEMENT_SOURCE = JumpDesktopUIPlugin.getResourceString(JumpletAspectsDetailsPart.class,"statementSource.label");

	private static final String VARIABLE_NAME =	JumpDesktopUIPlugin.getResourceString(JumpletAspectsDetailsPart.class,"variableName.label");
	
	/**
	 * Picks a field layout from the pointcut's name, which holds its type. A null or empty name is
	 * handled like a method call. Any name not listed, such as ConstructorPointcut, gets the
	 * generic layout with anchor and method fields but no extra field.
	 */
	private void generatePointcutUI(FormToolkit toolkit, Section aspectSection, Composite details) {
		Pointcut curPc = ((Pointcut)nodeToDisplay);
		aspectSection.setText("Pointcut Details");
		String labelText;

		// Description
		addLabel(toolkit,details,"Description:","Specifies a user specified summary of this pointcut and it's uses.");
		String desc = ((Pointcut) nodeToDisplay).getDescription();
		addTextField(toolkit,details, 4800, desc,isEditable,"Description:","Specifies a user specified summary of this pointcut and it's uses.");
		
		// pointcut type
		labelText = "Pointcut Type:";
		addLabel(toolkit,details,labelText,"Specifies the type of pointcut.");
		// The empty initial value is overwritten at once; if getName returned null, the
		// occurrences test below would throw, although the emptiness test above accepts it.
		String pointcut = "";
		pointcut = ((Pointcut) nodeToDisplay).getName();
		if(ValidationUtils.isEmpty(pointcut) ||
				pointcut.equals("MethodCallPointcut") ||
					pointcut.equals("ConstructorInvocationPointcut") ||
						pointcut.equals("NewCallPointcut")) {
			generateMethodCallPointcutDetailsUI(toolkit,details,curPc);
		} else if(pointcut.equals("MethodPointcut")) {
			generateMethodPointcutDetailsUI(toolkit,details,curPc);
		} else if(pointcut.equals("ClassPointcut")) {
			generateClassPointcutDetails(toolkit,details,curPc);
		} else if(pointcut.equals("ArrayInitializerPointcut")) {
			generateGenericPointcutDetails(toolkit,details,curPc,true,ARRAY_TYPE);
		} else if(pointcut.equals("AssignmentPointcut")) {
			generateGenericPointcutDetails(toolkit,details,curPc,true,FIELD_NAME);
		} else if(pointcut.equals("DoStatementPointcut")) {
			generateGenericPointcutDetails(toolkit,details,curPc,true,CONDITION);
		} else if(pointcut.equals("FieldDeclarationPointcut")) {
			// FieldDeclarationPointcut is the only listed type built without the anchor and
			// enclosing-method fields (second argument false).
			generateGenericPointcutDetails(toolkit,details,curPc,false,FIELD_NAME);			
		} else if(pointcut.equals("ForStatementPointcut")) {
			generateGenericPointcutDetails(toolkit,details,curPc,true,CONDITION);
		} else if(pointcut.equals("IfStatementPointcut")) {
			generateGenericPointcutDetails(toolkit,details,curPc,true,CONDITION);
		} else if(pointcut.equals("LocalVariableDeclarationPointcut")) {
			generateGenericPointcutDetails(toolkit,details,curPc,true,FIELD_NAME);
		} else if(pointcut.equals("ProjectPointcut")) {
			generateEmptyPointcutDetails(toolkit,details,curPc);
		} else if(pointcut.equals("StatementPointcut")) {
			generateGenericPointcutDetails(toolkit,details,curPc,true,STATEMENT_SOURCE);
		} else if(pointcut.equals("SwitchStatementPointcut")) {
			generateGenericPointcutDetails(toolkit,details,curPc,true,CONDITION);
		} else if(pointcut.equals("VariableReferencePointcut")) {
			generateGenericPointcutDetails(toolkit,details,curPc,true,VARIABLE_NAME);
		} else if(pointcut.equals("WhileStatementPointcut") || pointcut.equals("SynchronizedStatementPointcut")) {
			generateGenericPointcutDetails(toolkit,details,curPc,true,CONDITION);
		} else {
			generateGenericPointcutDetails(toolkit,details,curPc,true,null);
		}
			
		// occurrences
		if( !pointcut.equals("FieldDeclarationPointcut") &&
			!pointcut.equals("ProjectPointcut") && 
				!pointcut.equals("ClassPointcut") &&
					!pointcut.equals("MethodPointcut") &&
						!pointcut.equals("ConstructorPointcut")) {
			addLabel(toolkit,details,"Occurrences:","Specifies the joinpoint occurrence numbers that this pointcut should match on." +
					" ie. specify a blank string for all joinpoints that this pointcut matches.\n or specify 1,2,5,6 to select the first," +
						" second , fifth and sixth joinpoints that this pointcut matches.");
			addTextField(toolkit,details,4800,curPc.getOccurrences(),true,"Occurrences:","Specifies the joinpoint occurrence numbers that this pointcut should match on." +
			" ie. specify a blank string for all joinpoints that this pointcut matches.\n or specify 1,2,5,6 to select the first," +
				" second , fifth and sixth joinpoints that this pointcut matches.");			
		}
		// number of modifiers
		addLabel(toolkit,details,"Number of Modifiers:","Displays the number of source code modifiers defined for the pointcut.");
		int numModifiers = ((Pointcut) nodeToDisplay).getModifiers().size();
		addLabel(toolkit,details,Integer.toString(numModifiers),"Displays the number of source code modifiers defined for the pointcut.");
        // show documentation
        ContextHelpManager.setContextHelp(aspectSection, this.getClass().getSimpleName() + ".PointcutDetails");
	}

	private static final String SPECIFY_MODIFIER_TOOLTIP_VARIANT=JumpDesktopUIPlugin.getResourceString(JumpletAspectsDetailsPart.class,"specifyModifierCode.tooltip");

	/**
	 * Builds the modifier form: description, a type combo limited to the types valid for the
	 * parent pointcut, then argument fields that depend on the modification type. Field ids chosen
	 * here are the keys modifyText uses to write values back into the modifier.
	 */
	private void generateModifierUI(FormToolkit toolkit, Section aspectSection, Composite details) {
		Modifier curMod = (Modifier)nodeToDisplay;
		String curModifierType = ((Modifier) nodeToDisplay).getModificationType();
		aspectSection.setText("Modifier details");

		// Description
		addLabel(toolkit,details,"Description:",JumpDesktopUIPlugin.getResourceString(JumpletAspectsDetailsPart.class,"modifier.label"));
		String desc = ((Modifier) nodeToDisplay).getDescription();
		// Description text gets a larger text limit than the 4800 used for most single-line fields
		// here.
		addTextField(toolkit,details, 1004800, desc,isEditable,"Description:","");
		
		
		String labelText;
		// modifier type
		labelText = "Modifier type:";
		addLabel(toolkit,details,labelText,"Specfies the type of the Modifier.");

		// A modifier's parent is cast to Pointcut; the parent's type name selects which
		// modification types the combo lists. An unknown current type gives a negative index,
		// which is clamped to 0 so the first type shows.
		Pointcut modPc = (Pointcut)nodeToDisplay.getParent();
		int idx = JALUtils.getModifierTypeIdx(modPc.getName(), curModifierType);
		idx = idx < 0 ? 0 : idx;
		modifiers = addComboBox(details,null,JALUtils.getModifiersArrayList(modPc.getName()),idx,"modifierType",false,"Specfies the type of the Modifier.");
		
		
		// Parameter numbers are offered as strings "1".."n", where n is the count of enclosing
		// method parameters; with none listed the combo is empty.
		if(curModifierType.equals("modifyParameter")) {
			ArrayList<String> origParams = modPc.getEnclosingMethodParamsArrList();
			int maxParams = 0;
			if(origParams != null) {
				maxParams = origParams.size();
			}
			ArrayList<String> paramList = new ArrayList<String>();
			for(int i = 0; i < maxParams;i++) {
				paramList.add(""+(i+1));
			}
			
			//--- Modifier parameters
			String mParam = null;
			if(curMod.getModifierArguments() != null && curMod.getModifierArguments().size() > 0) {
				mParam = curMod.getModifierArguments().get(0);
			}
			
			labelText = "Parameter Number:";
			addLabel(toolkit,details,labelText,"Specifies which parameter to modify.");
			int curParmNum = 0;
			String curParamVal = "<QType> <Identifier>";
			// Without a stored argument the combo starts at index 0 and the text shows a
			// placeholder pattern. With one, the stored 1-based number becomes a 0-based index:
			// argNumber 3 selects item "3" at index 2.
			if(mParam != null) {
				curParmNum = curMod.getArgNumber()-1;
				curParamVal = mParam;
			}
			Combo paramNumCombo = addComboBox(details,null,paramList,curParmNum,"Parameter Number:",false,"Specifies which parameter to modify.");
			paramNumCombo.setVisibleItemCount(20);
			// Registered in comboMap so the combo listener treats changes as a parameter-number
			// change, and so modifyText can read the number when the parameter text changes.
			comboMap.put("Parameter Number:",paramNumCombo);

			labelText = "Parameter:";
			addLabel(toolkit,details,labelText,"Specifies which parameter to modify.");
			// The id "Parameter Number:" is shared with the combo's comboMap key but lives in
			// fieldIdMap; modifyText matches it through startsWith("Parameter").
			addTextField(toolkit,details,4800,curParamVal,true,"Parameter Number:","Specifies which parameter to modify.");	
		} else if(curModifierType.equals("incrementArgument") ||
			curModifierType.equals("decrementArgument") ||
				curModifierType.equals("modifyArgument")) {
			
			// Argument numbers come from the parent pointcut's call arguments; the combo and
			// source field are built only when that list exists.
			ArrayList<String> args = modPc.getArgs();
			int numArgs = 0;
			if(args != null) {
				numArgs = args.size();
				ArrayList<String> argNumList = new ArrayList<String>();
				for(int i = 0; i < numArgs;i++) {
					argNumList.add(""+(i+1));
				}
				
				//--- Modifier parameters
				String mArg = null;
				if(curMod.getModifierArguments() != null && curMod.getModifierArguments().size() > 0) {
					mArg = curMod.getModifierArguments().get(0);
				}
				
				labelText = "Argument number:";
				addLabel(toolkit,details,labelText,"Specifies which argument to modify.");
				// Displaying the form writes to the modifier: an unset argument number 0 becomes 1
				// when arguments exist, so the combo and model agree on the first argument.
				if(curMod.getArgNumber() == 0 && numArgs > 0) {
					curMod.setArgNumber(1); // default to first argument
				}
				int curArgNum = curMod.getArgNumber()-1;
				Combo argNumCombo = addComboBox(details,null,argNumList,curArgNum,"Argument number:",false,"Specifies which argument to modify.");
				argNumCombo.setVisibleItemCount(20);
				comboMap.put("Argument number:",argNumCombo);
				
				labelText = "Source code:";
				addLabel(toolkit,details,labelText,"Specifies which argument to modify.");
				// The id "Modifier" routes edits to the startsWith("Modifier") branch of
				// modifyText. With no numbered fields present, that branch stores just this text
				// as the single argument.
				addTextField(toolkit,details,4800,mArg,true,"Modifier","Specifies which argument to modify.");
			}
			// Two labels keep the two-column grid aligned when no argument controls were added,
			// including when the argument list is null.
			if(numArgs == 0) {
				addLabel(toolkit,details,"No Arguments.","No arguments are defined for this call.");
				addLabel(toolkit,details,"","No arguments are defined for this call.");
			}
		} else if(curModifierType.equals("replaceExpr")) {
			
			// replaceExpr stores the expression number in argNumber and the new expression as the
			// first modifier argument; the two fields use their label texts as ids.
			ArrayList<String> modList = ((Modifier) nodeToDisplay).getModifierArguments();
			String modDetails = "";
			if(modList != null && modList.size() > 0) {
				modDetails = modList.get(0);
			}
			int argNum = ((Modifier) nodeToDisplay).getArgNumber();
			labelText = "Expr Num:";
			addLabel(toolkit,details,labelText,"Specifies which expression to modify.");
			addTextField(toolkit,details,4800,""+argNum,true,labelText,"Specifies which expression to modify.");
			labelText = "New Expr:";
			addLabel(toolkit,details,labelText,"Specifies the new expression.");
			addTextField(toolkit,details,4800,modDetails,true,labelText,"Specifies the new expression.");
			
		} else if(curModifierType.equals("addCase")) {
			// addCase uses three fixed ids, mod0 to mod2, two single-line fields and one larger
			// text area, always saved together in that order by modifyText.
			ArrayList<ModifierProperties> modifierControls = new ArrayList<ModifierProperties>();
			ModifierProperties oldExpr = new ModifierProperties();
			oldExpr.setFieldId("mod0");
			oldExpr.setLabel(JumpDesktopUIPlugin.getResourceString(JumpletAspectsDetailsPart.class,"oldCase.label"));
			oldExpr.setFieldToolTip(JumpDesktopUIPlugin.getResourceString(JumpletAspectsDetailsPart.class,"oldCase.tooltip"));
			oldExpr.setMaxDataSize(4800);
			oldExpr.setFieldType(1);
			modifierControls.add(oldExpr);
			
			ModifierProperties newExpr = new ModifierProperties();
			newExpr.setFieldId("mod1");
			newExpr.setLabel(JumpDesktopUIPlugin.getResourceString(JumpletAspectsDetailsPart.class,"newCase.label"));
			newExpr.setFieldToolTip(JumpDesktopUIPlugin.getResourceString(JumpletAspectsDetailsPart.class,"newCase.tooltip"));
			newExpr.setMaxDataSize(4800);
			newExpr.setFieldType(1);
			modifierControls.add(newExpr);

			ModifierProperties caseBlock = new ModifierProperties();
			caseBlock.setFieldId("mod2");
			caseBlock.setLabel(JumpDesktopUIPlugin.getResourceString(JumpletAspectsDetailsPart.class,"caseBlock.label"));
			caseBlock.setFieldToolTip(JumpDesktopUIPlugin.getResourceString(JumpletAspectsDetailsPart.class,"caseBlock.tooltip"));
			caseBlock.setMaxDataSize(1004800);
			caseBlock.setFieldType(0);
			modifierControls.add(caseBlock);
			ArrayList<String> args = ((Modifier)nodeToDisplay).getModifierArguments();
			// The list returned by getModifierArguments is padded with empty strings to at least
			// three entries, so each of the three controls gets a value.
			while(args.size() < 3) {
				args.add("");
			}
			generateMultiModifierControl(toolkit, details, modifierControls,args);
		} else if(
				curModifierType.equals("clearInterfaces")||
				curModifierType.equals("setSynchronized")||
				curModifierType.equals("unsetSynchronized")||
				curModifierType.equals("setPublic")||
				curModifierType.equals("stub")||
				curModifierType.equals("clearThrownExceptions")) {
			// these modifiers have no arguments to edit
		} else if(curModifierType.equals("addInnerClass")) {
			// addInnerClass shows one single-line field with id "Modifier", so its edits store a
			// one-element argument list.
			Modifier mod = ((Modifier)nodeToDisplay);
			ArrayList<ModifierProperties> modifierControls = new ArrayList<ModifierProperties>();
			
			
			ModifierProperties modArg = new ModifierProperties();
			modArg.setFieldId("Modifier");
			modArg.setLabel(JumpDesktopUIPlugin.getResourceString(JumpletAspectsDetailsPart.class,"className.label"));
			modArg.setMaxDataSize(4800);
			modArg.setFieldType(1);
			modArg.setFieldToolTip(JumpDesktopUIPlugin.getResourceString(JumpletAspectsDetailsPart.class,"className.tooltip"));
			modifierControls.add(modArg);
			
			
			generateMultiModifierControl(toolkit, details, modifierControls, mod.getModifierArguments());
		} else {
			// generic screen
			Modifier mod = (Modifier)nodeToDisplay;
			// Generic form driven by JALUtils argument metadata. With no stored arguments, every
			// field but the last is a single-line field with id "Modifier1", "Modifier2"...; the
			// last gets id "Modifier", a text area and the larger limit. For three metadata
			// entries: Modifier1, Modifier2, then Modifier.
			if(mod.getModifierArguments() == null || mod.getModifierArguments().size() == 0) {
				ArrayList<String> modArgs = new ArrayList<String>();
				// 0 case
				ArrayList<ModifierProperties> modifierControls = new ArrayList<ModifierProperties>();
				ArrayList<ModifierArgument> modArgsMeta = JALUtils.getModifierArgument(mod.getModificationType());
				int max = modArgsMeta.size();
				for(int i=1; i <= modArgsMeta.size();i++) {
					ModifierProperties modArg = new ModifierProperties();
					modArg.setFieldId(i < max ? "Modifier"+i : "Modifier");
					modArg.setLabel(modArgsMeta.get(i-1).getArgumentLabel());
					modArg.setMaxDataSize(i < max ? 4800 : 1004800);
					modArg.setFieldType(i < max ? 1 : 0);
					// An empty or missing tooltip in the metadata falls back to the shared
					// "specify modifier code" tooltip.
					modArg.setFieldToolTip(modArgsMeta.get(i-1).getToolTip() != null && !modArgsMeta.get(i-1).getToolTip().equals("") ?  modArgsMeta.get(i-1).getToolTip() : SPECIFY_MODIFIER_TOOLTIP_VARIANT);
					modifierControls.add(modArg);
					modArgs.add("");
				}
				generateMultiModifierControl(toolkit, details, modifierControls,modArgs);
			} else {
				// other cases - non-zero
				ArrayList<ModifierProperties> modifierControls = new ArrayList<ModifierProperties>();
				// With stored arguments the ids follow the same numbering, but control type and
				// size limit come from the metadata: control type 0 means a text area with the
				// larger limit, anything else uses the 4800 limit.
				ArrayList<ModifierArgument> modArgsMeta = JALUtils.getModifierArgument(mod.getModificationType());
				int max = modArgsMeta.size();
				for(int i=1; i <= modArgsMeta.size();i++) {
					ModifierProperties modArg = new ModifierProperties();
					modArg.setFieldId(i < max ? "Modifier"+i : "Modifier");
					modArg.setLabel(modArgsMeta.get(i-1).getArgumentLabel());
					modArg.setMaxDataSize(modArgsMeta.get(i-1).getControlType() == 0 ? 1004800 : 4800);
					modArg.setFieldType(modArgsMeta.get(i-1).getControlType());
					modArg.setFieldToolTip(modArgsMeta.get(i-1).getToolTip() != null && !modArgsMeta.get(i-1).getToolTip().equals("") ?  modArgsMeta.get(i-1).getToolTip() : SPECIFY_MODIFIER_TOOLTIP_VARIANT);
					modifierControls.add(modArg);
				}
				generateMultiModifierControl(toolkit, details, modifierControls,mod.getModifierArguments());
			}
		}
        // show documentation
        ContextHelpManager.setContextHelp(aspectSection, this.getClass().getSimpleName() + ".ModifierDetails");		
	}

	
	// creates a label and a text area (type 0) or text field (type 1) per modifier argument
	private void generateMultiModifierControl(FormToolkit toolkit, Composite contents, ArrayList<ModifierProperties> modifierControls,ArrayList<String> content) {
		// Controls and content are paired by position; when content is shorter, the remaining
		// controls start empty. A field type other than 0 or 1 adds only the label, leaving the
		// row's second cell empty.
		int idx = 0;
		for(ModifierProperties prop : modifierControls) {
			String data = "";
			if(idx < content.size()) {
				data = content.get(idx);
			}
			addLabel(toolkit,contents, prop.getLabel(), prop.getToolTip());
			switch(prop.fieldType) {
				case 0:
					addTextArea(toolkit,contents, prop.getMaxDataSize(), data,true,prop.getFieldId(),prop.getToolTip());
					break;
				case 1:
					addTextField(toolkit,contents, prop.getMaxDataSize(), data,true,prop.getFieldId(),prop.getToolTip());
					break;
				default: 
					break;
			}
			idx++;
		}
	}

	/**
	 * Shared pointcut layout. isMethodSpecified adds the anchor field and, while the anchor is
	 * empty, the enclosing method fields. A non-empty extraLabel adds one more field bound to the
	 * pointcut specifier data.
	 */
	private void generateGenericPointcutDetails(FormToolkit toolkit, Composite details, Pointcut curPc,boolean isMethodSpecified,String extraLabel) {
		// pointcut type
		pcTypeCombo = addComboBox(details,null,JALUtils.getPointcutTypes(),JALUtils.getPointcutTypes().indexOf(curPc.getName()),"pointcutTypeCombo",false,
				"Specifies the type of pointcut.");		
		
		if(isMethodSpecified) {
			// anchor 
			addLabel(toolkit,details,"Anchor","Specify the anchor label if this pointcut is an anchored pointcut.");
			addTextField(toolkit,details,4800,curPc.getAnchorName(),true,"Anchor","Specify the anchor label if this pointcut is an anchored pointcut.");
		}
		
		// class 
		addLabel(toolkit,details,"Class:","Specifies the class this pointcut is contained in.");		
		addTextField(toolkit,details,4800,curPc.getClassName(),true,"Class:","Specifies the class this pointcut is contained in.");
		
		// An anchored pointcut hides the method fields; editing the anchor triggers a rebuild in
		// modifyText so these rows appear or disappear.
		if(isMethodSpecified && 
				(curPc.getAnchorName() == null || curPc.getAnchorName().equals(""))) {
			// method
			if(!curPc.getName().equals("ConstructorPointcut")) {
				addLabel(toolkit,details,"Method:","Specifies the method/constructor name of the method/constructor this pointcut is contained in.");
				addTextField(toolkit,details,4800,curPc.getEnclosingMethodName(),true,"Method:","Specifies the method/constructor name of the method/constructor this pointcut is contained in.");
				addLabel(toolkit,details,"Method Return:","Specifies the return type of the method this pointcut is contained in.");
				addTextField(toolkit,details,4800,curPc.getEnclosingMethodReturnType(),true,"Method Return:","Specifies the return type of the method this pointcut is contained in.");
				addLabel(toolkit,details,"Method Parameters:","Specifies the method/constructor parameters for the method/constructor this pointcut is contained in.");
			} else {
				addLabel(toolkit,details,"Constructor Parameters:","Specifies the method/constructor parameters for the method/constructor this pointcut is contained in.");
			}
			addTextField(toolkit,details,4800,curPc.getEnclosingMethodParams(),true,"Method Parameters:","Specifies the method/constructor parameters for the method/constructor this pointcut is contained in.");
		}
		
		if(extraLabel != null && !extraLabel.equals("")) {
			addLabel(toolkit,details,extraLabel,"Specifies the additional argument data for this pointcut.");
			// The id is "Call Name:" whatever extraLabel reads, so edits here go to
			// setPointcutSpecifierData and relabel the pointcut.
			addTextField(toolkit,details,4800,curPc.getPointcutSpecifierData(),true,"Call Name:","Specifies the additional argument data for this pointcut.");	
		}
	}
	
	/**
	 * ProjectPointcut shows only the type selector, so no text field maps to a pointcut property.
	 */
	private void generateEmptyPointcutDetails(FormToolkit toolkit, Composite details, Pointcut curPc) {
		// pointcut type
		pcTypeCombo = addComboBox(details,null,JALUtils.getPointcutTypes(),JALUtils.getPointcutTypes().indexOf(curPc.getName()),"pointcutTypeCombo",false,
				"Specifies the type of pointcut.");		
	}
	
	private void generateClassPointcutDetails(FormToolkit toolkit, Composite details, Pointcut curPc) {
		// pointcut type
		pcTypeCombo = addComboBox(details,null,JALUtils.getPointcutTypes(),JALUtils.getPointcutTypes().indexOf(curPc.getName()),"pointcutTypeCombo",false,
				"Specifies the type of pointcut.");		
		
		// class 
		addLabel(toolkit,details,"Class:","Specifies the class this pointcut is contained in.");		
		addTextField(toolkit,details,4800,curPc.getClassName(),true,"Class:","Specifies the class this pointcut is contained in.");
	}
	
	private void generateMethodPointcutDetailsUI(FormToolkit toolkit, Composite details, Pointcut curPc) {
		// pointcut type
		pcTypeCombo = addComboBox(details,null,JALUtils.getPointcutTypes(),JALUtils.getPointcutTypes().indexOf(curPc.getName()),"pointcutTypeCombo",false,
				"Specifies the type of pointcut.");		
		
		// class 
		addLabel(toolkit,details,"Class:","Specifies the class this pointcut is contained in.");		
		addTextField(toolkit,details,4800,curPc.getClassName(),true,"Class:","Specifies the class this pointcut is contained in.");
		
		// name
		addLabel(toolkit,details,"Method:","Specifies the name of the method this pointcut is contained in.");
		addTextField(toolkit,details,4800,curPc.getEnclosingMethodName(),true,"Method:","Specifies the name of the method this pointcut is contained in.");
		
		// params 
		addLabel(toolkit,details,"Method Parameters:","Specifies the method/constructor parameters for the method/constructor this pointcut is contained in.");		
		addTextField(toolkit,details,4800,curPc.getEnclosingMethodParams(),true,"Method Parameters:","Specifies the method/constructor parameters for the method/constructor this pointcut is contained in.");
	}	
	
	private void generateMethodCallPointcutDetailsUI(FormToolkit toolkit, Composite details, Pointcut curPc) {
		// pointcut type
		addComboBox(details,null,JALUtils.getPointcutTypes(),JALUtils.getPointcutTypes().indexOf(curPc.getName()),"POINCUT_TYPE_COMBO",false,
				"Specifies the type of pointcut.");
		
		// class 
		addLabel(toolkit,details,"Class:","Specifies the class this pointcut is contained in.");
		addTextField(toolkit,details,4800,curPc.getClassName(),true,"Class:","Specifies the class this pointcut is contained in.");
		
		// anchor 
		addLabel(toolkit,details,"Anchor","Specify the anchor label if this pointcut is an anchored pointcut.");
		addTextField(toolkit,details,4800,curPc.getAnchorName(),true,"Anchor","Specify the anchor label if this pointcut is an anchored pointcut.");
		
		// Method fields are shown only for an unanchored call, matching the generic layout.
		if(curPc.getAnchorName() == null ||
				curPc.getAnchorName().equals("")) {
			// method name
			addLabel(toolkit,details,"Method:","Specifies the name of the method this pointcut is contained in.");
			addTextField(toolkit,details,4800,curPc.getEnclosingMethodName(),true,"Method:","Specifies the name of the method this pointcut is contained in.");
			
			// method return type
			addLabel(toolkit,details,"Method Return:","Specifies the return type of the method this pointcut is contained in.");
			addTextField(toolkit,details,4800,curPc.getEnclosingMethodReturnType(),true,"Method Return:","Specifies the return type of the method this pointcut is contained in.");
			
			// method parameters
			addLabel(toolkit,details,"Method Parameters:","Specifies the method/constructor parameters for the method/constructor this pointcut is contained in.");		
			addTextField(toolkit,details,4800,curPc.getEnclosingMethodParams(),true,"Method Parameters:","Specifies the method/constructor parameters for the method/constructor this pointcut is contained in.");
		}
		
		// call name
		addLabel(toolkit,details,"Call Name:","Specifies the Method Call Name for this method call.");
		addTextField(toolkit,details,4800,curPc.getPointcutSpecifierData(),true,"Call Name:","Specifies the Method Call Name for this method call.");
		
		// call parameters - comma separated
		addLabel(toolkit,details,"Call Arguments:","Specifies the comma separated list of Method Call Arguments for this Method Call.");
		ArrayList<String> args = curPc.getArgs();
		// Arguments are joined with a comma after each and the trailing one is cut: ["a", "b"]
		// gives "a,b," then "a,b". A null or empty list leaves the buffer empty, so the field
		// shows "".
		StringBuffer sb = new StringBuffer();
		if(args != null) {
			for(String arg : args) {
				sb.append(arg+",");
			}
		}
		String terminatedArgs = "";
		if(sb.length() > 0) {
			terminatedArgs = sb.toString().substring(0,sb.length()-1);
		}
		addTextField(toolkit,details,4800,terminatedArgs,true,"Call Arguments:","Specifies the comma separated list of Method Call Arguments for this Method Call.");
	}
	
	

	
	/**
	 * When the aspect name was last found invalid, the label is drawn white on red inside its own
	 * two-column composite with the error icon beside it. That composite fills a single cell of
	 * the outer grid, so the row still holds exactly label and field.
	 */
	private void addLabel(FormToolkit toolkit,Composite parent,String text,String toolTip,String ValidationError) {
		if(!aspectNameValid) {
			Composite c = toolkit.createComposite(parent);
			setErrorLableLayout(c);

			Label label1 = toolkit.createLabel(c, text,1);	
			label1.setToolTipText(toolTip);
			// The colour keys are registered in the toolkit's shared colour registry, which
			// returns the colour already stored under a key on later rebuilds.
			label1.setForeground(toolkit.getColors().createColor("MYWHITE",new RGB(255,255,255)));
			label1.setBackground(toolkit.getColors().createColor("MYRED",new RGB(255,0,0)));
			label1.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false));

			Label propertyWarn = new Label(c,SWT.CENTER);
			propertyWarn.setImage(getErrorImage());
		} else {
			Label label1 = toolkit.createLabel(parent, text,1);
			label1.setToolTipText(toolTip);
			label1.setForeground(toolkit.getColors().createColor("black",new RGB(0,0,0)));
			label1.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false));
		}
	}
	
	public Image getErrorImage() {
		return JumpCommonUIMainImageUtils.getImage(this.getClass(), "/icons-cache/error.gif");
	}
	
	private void addLabel(FormToolkit toolkit,Composite parent,String text,String toolTip) {

		Label label1 = toolkit.createLabel(parent, text,1);
		label1.setToolTipText(toolTip);
		label1.setForeground(toolkit.getColors().createColor("black",new RGB(0,0,0)));
		label1.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false));
	}
	
	/**
	 * The initial text is set before the listener is attached, so building the form does not feed
	 * its own values back into modifyText. A null value shows as an empty field.
	 */
	protected Text addTextField(FormToolkit toolkit,Composite parent, int limit, String text,boolean isWritable,String ident,String toolTip) {
		
		Text field = new Text(parent,SWT.SINGLE | SWT.BORDER);
		field.setTextLimit(limit);
		field.setEnabled(isWritable);
		field.setToolTipText(toolTip);
		field.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		field.setText(text == null ? "" : text);
		addTextControlModifyListener(field);
		// If two fields share an id, fieldIdMap keeps only the latest, while fieldMap still maps
		// both controls to that id.
		fieldMap.put(field,ident);
		fieldIdMap.put(ident,field);
		return field;
	}

	protected Text addTextArea(FormToolkit toolkit,Composite parent,int limit, String data, boolean isWritable,String ident,String toolTip) {
		return addTextArea(toolkit,parent,limit,data,isWritable,ident,toolTip,true);
	}
	
	/**
	 * useOwnComposite routes through genTextAreaLayout, which returns the composite it is given,
	 * so both paths add the area straight to the passed composite. The area grabs extra vertical
	 * space as well as horizontal.
	 */
	protected Text addTextArea(FormToolkit toolkit,Composite parentComp,int limit, String data, boolean isWritable,String ident,String toolTip,boolean useOwnComposite) {
		Composite parent = null;
		if(useOwnComposite) {
			parent = genTextAreaLayout(parentComp);
		} else {
			parent = parentComp;
		}
		Text field = new Text(parent,SWT.MULTI | SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL);
		field.setTextLimit(limit);
		field.setToolTipText(toolTip);
		field.setEnabled(isWritable);
		field.setText(data == null ? "" : data);
		GridData d = new GridData(SWT.FILL, SWT.FILL, true, true);
		field.setLayoutData(d);
		addTextControlModifyListener(field);
		fieldMap.put(field,ident);
		fieldIdMap.put(ident,field);
		return field;
	}

	private Composite genTextAreaLayout(Composite parent) {
		return parent;
	}
	
	private void setWizardLayout(Composite contents) {
		GridLayout layout = new GridLayout(2, false);
		layout.numColumns = 2;
		layout.verticalSpacing = 2;
		layout.horizontalSpacing = 5;
		contents.setLayout(layout);
		GridData data = new GridData(GridData.FILL_HORIZONTAL);
		contents.setLayoutData(data);
	}
		
		
	/**
	 * Optional newValue is inserted before the list values. A negative selected index falls back
	 * to the first item. The modify listener is attached after items and selection are set.
	 */
	public Combo addComboBox(Composite contents, String newValue, ArrayList<String> values, int selected,String controlKey,boolean editableField,String toolTip) {
		
		Combo newCombo = new Combo(contents,SWT.DROP_DOWN | (editableField ? SWT.NONE : SWT.READ_ONLY));
		newCombo.setToolTipText(toolTip);
		if(newValue != null) {
			newCombo.add(newValue);
		}
		if(values != null) {
			for(String value : values) {
				newCombo.add(value);
			}
		}
		newCombo.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		newCombo.select(selected >= 0 ? selected : 0);
		addComboBoxModifyListener(newCombo);
		newCombo.setVisibleItemCount(20);
		return newCombo;
	}
	
	/**
	 * Static, so its value is shared by every instance of this class; it holds the pointcut type
	 * just before the latest type change.
	 */
	static String oldPcType = "";
	
	protected void addComboBoxModifyListener(Combo combo) {
		
		// Handles every combo this form creates. Each change first marks the part dirty; how it
		// updates the model depends on the node shown and on which combo fired.
		combo.addModifyListener(new ModifyListener() {			
			public void modifyText(ModifyEvent e) {
				markDirty();
				if(nodeToDisplay instanceof Pointcut) {
					// modify pointcut details
					if((Combo)e.getSource() == modifiers) {
						return;
					}
					Pointcut selpc = ((Pointcut)nodeToDisplay);
					// Both locals capture the type before modifyPointcutType changes it: oldPcType
					// feeds the relabel test, oType the modifier remapping.
					oldPcType = selpc.getName();
					String oType = selpc.getName();
					selpc.modifyPointcutType(Combo.class.cast(e.getSource()).getText());
					// A new unique label is generated when pcTypeCombo is null or disposed, or
					// when this is the type combo and its selection differs from the old type's
					// position or the old type is not in the list.
					if(pcTypeCombo == null || pcTypeCombo.isDisposed() || (((Combo)e.getSource()) == pcTypeCombo && (((Combo)e.getSource()).getSelectionIndex() != ((Combo)e.getSource()).indexOf(oldPcType) || ((Combo)e.getSource()).indexOf(oldPcType) == -1))) {
						String newName = AspectConstants.generateUniquePointcutLabel(((Aspect)selpc.getParent()), selpc);
						selpc.setLabel(newName);
					}
					List<Modifier> mods = selpc.getModifiers();
					// Existing modifiers are moved onto the modification types of the new pointcut
					// type by position; see updateModifiers.
					updateModifiers(Combo.class.cast(e.getSource()).getText(),mods,oType);
				} else if(nodeToDisplay instanceof Modifier) {
					Modifier mod = ((Modifier)nodeToDisplay);
					// Combos outside comboMap, which here means the modification type combo,
					// change the modifier's type. The argument and parameter number combos only
					// set the 1-based number and return before relabelling or rebuilding.
					if(!comboMap.containsValue(e.getSource())) {
						mod.setModificationType(((Combo)e.getSource()).getText());
					} else {
						// handle argument/param number change
						if(mod.getModificationType().equals("modifyParameter") ||
							mod.getModificationType().equals("modifyArgument") ||
								mod.getModificationType().equals("incrementArgument") ||
									mod.getModificationType().equals("decrementArgument")) { 
							mod.setArgNumber(Integer.parseInt(((Combo)e.getSource()).getText()));
							return;
						}
					}
					String newName = AspectConstants.generateUniqueModifierLabel(mod);
					mod.setLabel(newName);	
				}
				theTree.getContentProvider().refresh();
				// The form is rebuilt because the fields shown depend on the pointcut or modifier
				// type just changed. The combo that fired this event is disposed by this rebuild.
				reset(getManagedForm().getToolkit(),parent);
			}						
		});
	}
	
	/**
	 * Converts a workspace file to a java.io.File through its raw location in the file system.
	 */
	private File getIoFile(IFile file) {
		return file.getRawLocation().toFile();
	}
	
	protected JumpletEditor  getJumpletEditor() {
		// Assumes the managed form's container is a JumpletAspectPage.
		JumpletAspectPage page = (JumpletAspectPage) getManagedForm().getContainer();
		return page.getJumpletEditor();
	}
	
	/**
	 * Holds the name being checked so the anonymous filter below can read it.
	 */
	private String aName = "";
	/**
	 * Looks for "<name>.axml" in <folder of the jumplet file>/src/<jumplet package as
	 * path>/aspects. For a package "com.acme" on a '/' file system that is
	 * .../src/com/acme/aspects/Foo.axml. An empty package path or a missing folder (File.list
	 * returns null) means it does not exist.
	 */
	private boolean aspectExists(String aspectName) {
		aName = aspectName;
		
		JumpletEditor jeditor = getJumpletEditor();
		IFileEditorInput fileInput = null;
		
		fileInput = (IFileEditorInput) jeditor.getEditorInput();
		String rootDir = getIoFile(fileInput.getFile()).getParentFile().getAbsolutePath();

		
		String jumpletPackagePath = JumpUtils.getJumpletPackageName(getIoFile(fileInput.getFile()).toString()).replace('.', File.separatorChar);
		if(jumpletPackagePath != null && !jumpletPackagePath.equals("")) {
			String aspectsPackagePath = rootDir + File.separator + "src" + File.separator + jumpletPackagePath + File.separator + "aspects" ;
			File f = new File(aspectsPackagePath);
			String[] aspectFiles = f.list(new FilenameFilter() {

				public boolean accept(File dir, String name) {
					if(name.equals(aName+".axml")) {
						return true;
					} else {
						return false;
					}
				}
			});
			if(aspectFiles != null && aspectFiles.length > 0) {
				return true;
			} else {
				return false;
			}
		} else {
			return false;
		}
	}
	
	/**
	 * Every text control created here, on any node type, shares this part as its single modify
	 * listener.
	 */
	private String oldAspectName = "";
	protected void addTextControlModifyListener(Text text) {
		text.addModifyListener(this);
	}

	/**
	 * Routes each text edit, by the field id recorded when the control was created, to the
	 * matching setter on the node shown, then refreshes the tree and marks the part dirty. Ids
	 * missing from the branches below still refresh and mark dirty but change nothing.
	 */
	public void modifyText(ModifyEvent e) {
		Text text = (Text) e.getSource();
		String fieldId = fieldMap.get(text);
		if(nodeToDisplay instanceof Aspect) {
			Aspect aspect = (Aspect) nodeToDisplay;
			if(fieldId.equals("Name")) {
				// Restoring the old name with setText fires this method again; the equal-text
				// check ends that second call without repeating validation.
				if(oldAspectName.equals(text.getText())) return; // No name change
				nameChanged = true;
				// Names that are not valid Java identifiers are rejected with an error dialog and
				// the field reverts at once, so the model never receives them.
				if(!ValidationUtils.isIdentifier(((Text) e.getSource()).getText())) {
					MessageUtils.openError(JumpletAspectsDetailsPart.class,"renameAspectFailure.invalidIdentifier");
					text.setText(oldAspectName); // restore
					return;
				} 
				pageValid = true;
				aspectNameValid = true;
				
				// A file with the new name blocks the rename unless the name is one this aspect
				// used before; a reused old name is accepted and taken off the aspect's old-name
				// list.
				if(aspectExists(text.getText())) {
					if(!aspect.getOldAspectNames().contains(text.getText())) {
						MessageUtils.openError(JumpletAspectsDetailsPart.class,"renameAspectFailure.preexists",((Text) e.getSource()).getText());
						text.setText(oldAspectName); // restore
						return;
					} else {
						aspect.getOldAspectNames().remove(text.getText());
					}
				}
				// The caret is saved before rebuilding, because reset disposes this control; the
				// new field with the same id is fetched, focused and given the caret back so
				// typing continues where it was.
				int caretPos = text.getCaretPosition();
				aspect.renameAspect(((Text) e.getSource()).getText());
				/*
				 * ----- reacquire control after the widgets are rebuilt
				 */
				reset(getManagedForm().getToolkit(), parent);
				text = fieldIdMap.get(fieldId);
				text.forceFocus();
				text.setSelection(caretPos);
				
				oldAspectName = text.getText();
			} else if(fieldId.equals("Description:")) {
				aspect.setDescription(((Text) e.getSource()).getText());
			}
		} else if(nodeToDisplay instanceof Pointcut) {
			Pointcut pc = ((Pointcut) nodeToDisplay);
			if(fieldId.equals("Description:")) {
				pc.setDescription(text.getText());
			} else if(fieldId.equals("Anchor")) {
				pc.setAnchorName(text.getText());
				int caretPos = text.getCaretPosition();
				reset(getManagedForm().getToolkit(), parent);
				text = fieldIdMap.get(fieldId);
				text.forceFocus();
				text.setSelection(caretPos);				
			} else if(fieldId.equals("Class:")) {
				// Class, method and call name changes also regenerate the pointcut's unique label,
				// so the tree text follows the edit.
				pc.setClassName(text.getText());
				String newName = AspectConstants.generateUniquePointcutLabel(((Aspect)pc.getParent()), pc);
				pc.setLabel(newName);
			} else if(fieldId.equals("Method:")) {
				pc.setMethodName(text.getText());
				String newName = AspectConstants.generateUniquePointcutLabel(((Aspect)pc.getParent()), pc);
				pc.setLabel(newName);
			} else if(fieldId.equals("Pointcut Type:")) {
				pc.setPcCallType(text.getText());
			} else if(fieldId.equals("Call Name:")) {
				pc.setPointcutSpecifierData(text.getText());
				String newName = AspectConstants.generateUniquePointcutLabel(((Aspect)pc.getParent()), pc);
				pc.setLabel(newName);
			} else if(fieldId.equals("Method Parameters:")) {
				pc.setMethodParams(text.getText());
			} else if(fieldId.equals("Method Return:")) {
				pc.setMethodReturnType(text.getText());
			} else if(fieldId.equals("Call Arguments:")) {
				pc.setArgs(text.getText());
			} else if(fieldId.equals("Occurrences:")) {
				pc.setOccurrences(text.getText());
			}
		} else if(nodeToDisplay instanceof Modifier) {
			Modifier mod = ((Modifier) nodeToDisplay);
			ArrayList<String> newArgs = new ArrayList<String>();
			if(fieldId.equals("Description:")) {
				mod.setDescription(((Text) e.getSource()).getText());
			} else if(fieldId.startsWith("Modifier")) {
				for(int i = 1; fieldIdMap.get("Modifier"+i) != null; i++) {
					newArgs.add(fieldIdMap.get("Modifier"+i).getText());
				}
				if(fieldIdMap.get("Modifier") == null) {
					newArgs.add("");
				} else {
					newArgs.add(fieldIdMap.get("Modifier").getText());
				}
				mod.setMod(newArgs);
			} else if(fieldId.equals("New Type") || fieldId.equals("New Name")) {
				// Type and name are joined into one argument with ';': "int" and "x" become
				// "int;x".
				newArgs.add(fieldIdMap.get("New Type").getText()+";"+fieldIdMap.get("New Name").getText());
				mod.setMod(newArgs);				
			} else if(fieldId.startsWith("Parameter")) {
				// The parameter number comes from the combo registered under the same key, so the
				// number and the edited parameter text are stored together.
				Combo curParamNum = comboMap.get("Parameter Number:");
				mod.setArgNumber(Integer.parseInt(curParamNum.getText()));
				newArgs.add(text.getText());
				mod.setMod(newArgs);
			} else if(fieldId.equals("New Expr:")) {
				newArgs.add(text.getText());
				mod.setMod(newArgs);
			} else if(fieldId.equals("Expr Num:")) {
				try {
					mod.setArgNumber(Integer.parseInt(text.getText()));
				} catch(NumberFormatException nfe) {
					// keep the previous expression number until the text is a number again
				}
			} else if(fieldId.equals("mod0") || 
					fieldId.equals("mod1") ||
						fieldId.equals("mod2")){
				// Any edit to one of the three addCase fields stores all three in fixed order
				// mod0, mod1, mod2.
				newArgs.add(getControl("mod0").getText());
				newArgs.add(getControl("mod1").getText());
				newArgs.add(getControl("mod2").getText());
				mod.setMod(newArgs);						
			}
		}
		theTree.getContentProvider().refresh();
		markDirty();
		
	}
	
	private Text getControl(String id) {
		return fieldIdMap.get(id);
	}

	
	/**
	 * Only a save commits: this part's base commit and then the tree's commit; other commit calls
	 * do nothing.
	 */
	@Override
	public void commit(boolean onSave) {
		if(onSave) {
			super.commit(true);
			theTree.commit(onSave);
		}
	}

	/*
	 * This data property has changed from some where else - mark the
	 * part dirty.
	 */
	public void propertyChanged(Object source, int propId) {
		markDirty();
		 
	}
	
	/**
	 * Maps each modifier's type by its position in the old pointcut type's list onto the same
	 * position in the new list, or the new list's last entry when that list is shorter. With old
	 * [a, b, c] and new [x, y], type c at index 2 becomes y; a type not in the old list is left
	 * unchanged.
	 */
	private void updateModifiers(String newPc, List<Modifier> mods,String oldPc) {
		
		/*
		 * When a new pointcut type is selected - we need to 
		 * 1) change the modifier selector
		 * 2) Change the modifier selector value to either: index of original value or last item
		 */
		if(modifiers != null && !modifiers.isDisposed()) {
			// A live modifier type combo is refilled with the new types and keeps its previous
			// selection index when the new list is at least that long.
			int idx = modifiers.getSelectionIndex();
	        modifiers.setItems(JALUtils.getModifiers(newPc));
	        if(modifiers.getItems().length < idx) {
	        	idx = modifiers.getItems().length;
	        }
	        modifiers.select(idx);
		}
		
        String[] oldMods = JALUtils.getModifiers(oldPc);
        String[] newMods = JALUtils.getModifiers(newPc);
        for(Modifier mod : mods) {
        	String oldType = mod.getModificationType();
        	int oidx = 0;
        	for(String md : oldMods) {
        		if(md.equals(oldType)) {
        			mod.setModificationType(oidx < newMods.length ? newMods[oidx] : newMods[newMods.length-1]);
        			String newName = AspectConstants.generateUniqueModifierLabel(mod);
        			mod.setLabel(newName);
        			break;
        		}
        		oidx++;
        	}

        }
	}
	
	private void setErrorLableLayout(Composite contents) {
		GridLayout layout = new GridLayout(2, false);
		layout.marginTop = 0;
		layout.marginLeft = 0;
		layout.marginRight = 0;
		layout.marginBottom = 0;
		layout.verticalSpacing = 0;
		layout.numColumns = 2;
		contents.setLayout(layout);
	}

	/**
	 * Both checks reduce to isAspectNameValid; the pageValid field set by setPageValid is not read
	 * by them.
	 */
	public boolean canFinish() {
		return pageValid();
	}

	public boolean pageValid() {
		return isAspectNameValid();
	}

	/**
	 * Re-reads the current name field, if one exists, and records the outcome in aspectNameValid
	 * and the disabled message. The rebuilt name label shows in error colours after a failed
	 * check.
	 */
	private boolean isAspectNameValid() {
		if(!nameChanged) return true;
		boolean isValidCheck = fieldIdMap.get("Name") == null ||
			fieldMap.get(fieldIdMap.get("Name")) == null
			|| ValidationUtils.isIdentifier(fieldIdMap.get("Name").getText());

		
		if(!isValidCheck) {
			_disabledMessage = JumpDesktopUIPlugin.getResourceString(JumpletAspectsDetailsPart.class,"invalidAspectName.error");
			aspectNameValid = false;
		} else {
			_disabledMessage = null;
			aspectNameValid = true;
		}

		return isValidCheck;
	}

	
	
	
	
	/**
	 * true marks the part and current aspect dirty; false calls refresh on the form part.
	 */
	public void setDirty(boolean b) {
		if(b) {
			markDirty();
		} else {
			refresh();
		}
	}
	
	/*
	 * set parts form dirty and set tree for part as dirty
	 * 
	 * @see org.eclipse.ui.forms.AbstractFormPart#markDirty()
	 */
	@Override
	public void markDirty() {
		super.markDirty();
		theTree.markCurrentAspectAsDirty();
	}
}
