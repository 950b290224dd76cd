/*
 * Contract for a jumplet's model as used by the desktop UI: identity and revision, descriptor
 * fields, dependencies, properties, persistence and change listeners. It also covers repository
 * data such as ranking, votes, version history and comments. Getters read current values, update
 * methods change them, and save persists them. The workspace resource listener calls
 * checkForChange on a cached model of a changed jumplet project unless isNew is true. Listeners
 * added here are IJumpletModelListener instances, whose callbacks cover change, save, invalidation
 * and disposal.
 */
package com.bralatro.jumpdesktop.ui.model;

import com.solviza.coreserv.repository.model.JumpletRevisions;
import com.solviza.jump.doc.config.xml.Jumplet;
import com.solviza.jump.doc.jumplet.cache.xml.VersionDocument;
import com.solviza.jump.doc.jumplet.xml.ControlDocument;
import com.bralatro.jump.common.core.exceptions.JumpBaseException;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public interface IJumpletModel {

    public void stopListeners();
    
    public void resumeListeners();
    
    public void resetTargetConfigListeners();
    
    public boolean isATargetConfigListening();
    
    /**
     * Called by the workspace resource listener only for a cached model whose project itself
     * changed and for which isNew returns false.
     */
    public void checkForChange();
    
    public String getId();
    
    public String getRevision();
    
    public void updateId(String id);
    
    public void updateRevision(String version);
    
    public File getRoot();
    
    public boolean isNew();

    public boolean isChanged();

    public boolean isOk();
    
    public String getHash();

    public String getRepoHash();
    
    public String getPackageName();
    
    public String getFullyQualifiedClassname();
    
    public String getFullyQualifiedAspectEngineClass();
    
    /**
     * The list holds Reference elements of the control document; addNewDependency returns an
     * element of the same type.
     */
    public List<ControlDocument.Control.References.Reference> getDependencies();
         
    public boolean getTurnOnByDefault();
    
    public boolean getIsStatefulByDefault();
    
    public boolean getPreSourceExecute();
    
    public void clearDependencies();
    
    public ControlDocument.Control.References.Reference addNewDependency();
    
    public void updateTurnOnByDefault(boolean turnOnByDefault);
    
    public void updatePreSourceExecute(boolean preSourceExecute);
    
    public void updateStatefulByDefault(boolean isStatefulByDefault);
    
    public String getName();

    public String getDescription();

    public String getSynopsis();

    public String getTags();

    public String getVersion();

    public String getType();
    
    public Jumplet.Type.Enum getTypeEnum();
    
    public Calendar getCreated();

    public String getCompany();

    public String getAuthor();

    public boolean isPrivate();

    public List<JumpletProperty> getProperties();

    public void updateDescription(String text);

    public void updateSynopsis(String text);

    public void updateTags(String text);

    public void updateVersion(String text);

    public void updateType(String type);

    public void updateName(String text);

    public void updateCompany(String text);

    public void updateAuthor(String text);

    public void updateProperties(List<JumpletProperty> currentProperties);

    public void updateIsPrivate(boolean isPrivate);

    public void updateRepoId(String id);
    
    public String getRepoId();

    public String getRanking();

    public void updateRanking(String ranking);
    
    public String getTotalVotes() ;

    public void updateTotalVotes(String totalVotes);

    public ArrayList<VersionDocument.Version> getJumpletVersionHistory();
    
    public VersionDocument.Version getJumpletVersion(String version);

    public void updateVersionHistory(JumpletRevisions[] jumpletVersions);
    
    public ArrayList<Comment> getJumpletComments();

    public void updateComments(ArrayList<Comment> comments);    

    public void save() throws JumpBaseException;
    
    /**
     * The preservePrivateFields flag also appears on updateCRC; both, like the no-argument save,
     * may throw JumpBaseException.
     */
    public void save(boolean preservePrivateFields) throws JumpBaseException;
    
    public void updateCRC(boolean preservePrivateFields) throws JumpBaseException;

    public void updateRoot(File newRootFolder);

    public boolean isValid();
    
    public void addJumpletModelListener(IJumpletModelListener listener);

    public void addJumpletModelListener(IJumpletModelListener listener, boolean highPriority);
    
    public void removeJumpletModelListener(IJumpletModelListener listener);

    public void populateTargetJumplet(Jumplet targetJumplet) throws JumpBaseException;
    
    public void populateTargetJumpletArguments(Jumplet targetJumplet);
    
    public void populateTargetJumpletDependencies(Jumplet targetJumplet);

    public void aspectEngineActionPerformed();
}
