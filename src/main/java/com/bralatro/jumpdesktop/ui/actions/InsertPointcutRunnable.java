/*
 * Writes pointcuts, and optional modifier statements, into the aspect engine class of each jumplet
 * project in the map. For every project, run points ProjectHelper and an ASTAdjustment at the
 * project's src folder. For each advice it adds a missing pointcut field declaration, inserts the
 * pointcut into the POST_EXECUTE method and inserts the modifier. It then saves all changes and
 * notifies the jumplet model. A cached array of the class's field declarations is shared between
 * these steps and cleared whenever it may be stale. Failures are not thrown but kept for
 * getThrowable.
 */
package com.bralatro.jumpdesktop.ui.actions;

import com.bralatro.jal.astpointcutimpl.ASTAdjustment;
import com.bralatro.jal.astpointcutimpl.BlockPointcut;
import com.bralatro.jal.astpointcutimpl.ClassPointcut;
import com.bralatro.jal.astsrcdom.ProjectHelper;
import com.bralatro.jal.exceptions.AdjustException;
import com.bralatro.jal.inline.advice.Advice;
import com.bralatro.jal.pointcut.IMethodPointcut;
import com.bralatro.jal.util.PointcutFieldEnum;
import com.bralatro.jumpdesktop.ui.model.IJumpletModel;
import com.bralatro.jumpdesktop.ui.model.JumpletModelManager;
import com.bralatro.jumpdesktop.ui.utils.JALMethodTypeEnum;
import com.bralatro.jumpdesktop.ui.utils.JumpletUtils;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jdt.core.dom.FieldDeclaration;
import org.eclipse.jdt.core.dom.SimpleType;
import org.eclipse.jdt.core.dom.Type;
import org.eclipse.jdt.core.dom.VariableDeclarationFragment;
import org.eclipse.jface.operation.IRunnableWithProgress;

public class InsertPointcutRunnable implements IRunnableWithProgress {

    /**
     * Maps jumplet project to list of advices to be added.
     */
    Map<IProject, List<Advice>> _jumpletAdviceMap;

    /**
     * Holds the last Throwable caught in run; a later project's failure replaces an earlier one.
     */
    private Throwable _throwable;

    private boolean _openAspectFile;

    /**
     * Regex for a literal dot, used both to split modifiers and to turn class names into paths.
     */
    private final String METHOD_DELIMITER = "\\.";

    /**
     * Single-pointcut form: one advice with no modifier, and the aspect file is opened afterwards.
     */
    public InsertPointcutRunnable(String pointcut, IProject jumpletProject) {
        this._jumpletAdviceMap = new HashMap<IProject, List<Advice>>();
        this._jumpletAdviceMap.put(jumpletProject, Arrays.asList(new Advice(pointcut, null)));
        this._openAspectFile = true;
    }

    public InsertPointcutRunnable(Map<IProject, List<Advice>> jumpletAdviceMap, boolean openAspectFile) {
        this._jumpletAdviceMap = jumpletAdviceMap;
        this._openAspectFile = openAspectFile;
    }

    public Throwable getThrowable() {
        return this._throwable;
    }

    public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
        
    	ASTAdjustment adj;
    	IJumpletModel model;
        File projectLocation;
        String aspectEngineClass;
        
        // Loop for advices of each jumplet project.
        for (Map.Entry<IProject, List<Advice>> entry : _jumpletAdviceMap.entrySet()) {
        	IProject jumpletProject = entry.getKey();
        	List<Advice> advices = entry.getValue();
        
        	// A null project ends the whole run, so projects not yet reached in the map's
        	// iteration order are skipped.
        	if (jumpletProject == null) {
        		return;
        	}
        	projectLocation = new File(jumpletProject.getLocation().toString());
        	model = JumpletModelManager.getInstance().acquireJumplet(jumpletProject);
        	aspectEngineClass = model.getFullyQualifiedAspectEngineClass();

        	ProjectHelper.getInstance().setProject(projectLocation);
        	// The adjustment works on the project's src directory, and this one instance serves
        	// every advice of the project.
        	adj = ASTAdjustment.getInstance(new File(projectLocation, "src").getAbsolutePath());
        
        	try {
        		for (Advice advice : advices) {
        			String pointcut = advice.getPointcut();
        			String modifier = advice.getModifier();
        			
            		//Resolve the pointcut declaration
            		this.resolvePointcutDeclarationInClass(this.getPointcutFieldEnumFromModifier(modifier), (ClassPointcut) adj.getClassPointcut(aspectEngineClass));
            		//Insert the pointcut
            		this.insertPointcut(aspectEngineClass, adj, pointcut);
            		//Insert the modifier
            		this.insertModifier(projectLocation, aspectEngineClass, pointcut, modifier, adj);
            		monitor.worked(1);
				}
        		adj.saveAll(false);
                // Clears the field cache so the next project reloads its own declarations.
                _fields = null;
                model.aspectEngineActionPerformed();
                if (_openAspectFile && advices.size() > 0) {
                    JumpletUtils.openJumpletAspectEngineFile(jumpletProject, advices.get(0).getPointcut());// Display just first pointcut addition
                }
        	} catch (Throwable t) {
        		this._throwable = t;
        	}
        }
    }

    private void insertModifier(File projectLocation, String aspectEngineClass, String pointcut, String modifier, ASTAdjustment adj) throws AdjustException, Throwable {
        IMethodPointcut mpc = adj.getMethodPointcut(aspectEngineClass, JALMethodTypeEnum.POST_EXECUTE.getMethodSignature());
        if(modifier == null)
        	return;
        // The regex matches the literal characters backslash-r backslash-n. Such modifiers are
        // written as text. The AST is saved first so that the file on disk already holds the
        // pointcut that writeModifierToFile searches for.
        if (modifier.matches("(?s).*\\\\r\\\\n.*")) {	//contains escaped line break sequence(s)
        	adj.saveAll(false);
        	
			writeModifierToFile(projectLocation, aspectEngineClass, pointcut, modifier);
        } else {
        	((BlockPointcut) mpc.getBody()).genericInsert(modifier, 1, false);
        }
    }

    private void insertPointcut(String aspectEngineClass, ASTAdjustment adj, String pointcut) throws AdjustException {
        IMethodPointcut mpc = adj.getMethodPointcut(aspectEngineClass, JALMethodTypeEnum.POST_EXECUTE.getMethodSignature());
        ((BlockPointcut) mpc.getBody()).genericInsert(pointcut, 1, false);
    }

    /**
     * Adds the declaration only when a field enum was found and the class lacks it. The cache is
     * then cleared so that later checks see the new field.
     */
    private void resolvePointcutDeclarationInClass(PointcutFieldEnum pointcutFieldEnum, ClassPointcut classPointcut) throws Throwable {
        if (pointcutFieldEnum != null && !this.isPointcutFieldDeclaredInClass(pointcutFieldEnum, classPointcut)) {
            classPointcut.addField(pointcutFieldEnum.getPointcutDeclarationString());
            _fields = null;
        }
    }

    /**
     * Example: a modifier "someName.call(x)" splits on dots to "someName", which is looked up as a
     * pointcut name. A null or empty modifier gives null, so no field is added.
     */
    private PointcutFieldEnum getPointcutFieldEnumFromModifier(String modifier) {
        if (!StringUtils.isEmpty(modifier)) {
            String[] tokens = modifier.split(this.METHOD_DELIMITER);
            if (tokens.length > 0) {
                PointcutFieldEnum pointcutFieldEnum = PointcutFieldEnum
                    .getPointcutEnumByPointcutName(tokens[0]);
                return pointcutFieldEnum;
            }
        }
        return null;
    }

    /**
     * Returns false for a null enum or class and when the class has no fields; otherwise returns
     * true as soon as any field declaration matches.
     */
    private boolean isPointcutFieldDeclaredInClass(PointcutFieldEnum pointcutFieldEnum, ClassPointcut classPointcut) throws Throwable {
        if (pointcutFieldEnum == null || classPointcut == null) {
        	return false;
        }
        if (_fields == null) {	// Field nodes are cached so they are not reloaded for every advice.
        	classPointcut.loadEngine();
        	_fields = classPointcut.getFieldNodes(false);
        }
        if (_fields.length > 0) {
			for (FieldDeclaration field : _fields) {
				if (this.isPointcutFieldDeclaredInFieldDeclaration(pointcutFieldEnum, field)) {
					return true;
				}
			}
		} else {
			return false;
		}
        return false;
    }

    private FieldDeclaration[] _fields;
    
    /**
     * Only fields whose type is a SimpleType are compared. The type must equal the pointcut
     * class's full or simple name, and one of the declared variables must carry the pointcut name;
     * a declaration listing two variables matches if either name fits.
     */
    private boolean isPointcutFieldDeclaredInFieldDeclaration(PointcutFieldEnum pointcutFieldEnum, FieldDeclaration fieldDeclaration) {
        String typeString = "";
        Type fieldDeclarationType = fieldDeclaration.getType();
        if (fieldDeclarationType instanceof SimpleType) {
            typeString = ((SimpleType)fieldDeclarationType).getName().getFullyQualifiedName();
        }
        if (typeString.equals(pointcutFieldEnum.getPointcutClassFullName()) || typeString.equals(pointcutFieldEnum.getPointcutClassSimpleName())) {
            List<VariableDeclarationFragment> varFragments = fieldDeclaration.fragments();
            if (varFragments != null && varFragments.size() > 0) {
                for (VariableDeclarationFragment fragment : varFragments) {
                    if (fragment.getName().getFullyQualifiedName().equals(pointcutFieldEnum.getPointcutName())) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

	private void writeModifierToFile(File projectLocation, String aspectEngineClass, String pointcut, String modifier) throws Throwable {
    	// The source path follows the class name, so a.b.Engine becomes src/a/b/Engine.java under
    	// the project folder.
    	File aeFile = new File(projectLocation.toString() + File.separator + "src" + File.separator + 
    			aspectEngineClass.replaceAll(METHOD_DELIMITER, "/") + ".java");
    	
    	FileInputStream fis = new FileInputStream(aeFile) ;
    	InputStreamReader isr = new InputStreamReader(fis);
    	// The buffer is sized from the file's byte length. The loop reads until the buffer is full
    	// or the reader ends, and length keeps the number of chars actually read.
    	char[] chars = new char[(int) aeFile.length()];
    	int length = 0;
    	int count;
    	while (length < chars.length && (count = isr.read(chars, length, chars.length - length)) != -1) {
    		length += count;
    	}
    	fis.close();
    	isr.close();
    	String aeString = String.valueOf(chars, 0, length);
    	
    	// The search text includes a trailing semicolon, so the insert point falls after the end
    	// of the statement.
    	if (!pointcut.endsWith(";")) {
			pointcut += ";";
		}
    	int insertPoint = aeString.lastIndexOf(pointcut) + pointcut.length();
    	// The modifier goes on a new line, indented two tabs, after the last occurrence of the
    	// pointcut. Each quote-space-plus line break inside it is followed by three tabs, which
    	// indents string continuation lines.
    	String newAEString = aeString.substring(0, insertPoint) + "\r\n\t\t" + modifier.replaceAll("\" \\+\n", "\" +\n\t\t\t") +
    			aeString.substring(insertPoint);
		
		System.gc();
		
		// FileWriter replaces the whole file with the edited text.
		BufferedWriter out = new BufferedWriter(new FileWriter(aeFile));
		out.write(newAEString);
		
		out.flush();
		out.close();
    }
}
