package com.bralatro.jumpdesktop.ui.model;

import com.solviza.coreserv.repository.model.JumpletRevisions;
import com.solviza.coreserv.repository.model.Revision;
import com.solviza.jump.doc.jumplet.cache.xml.CommentDocument;
import com.solviza.jump.doc.jumplet.cache.xml.ControlDocument;
import com.solviza.jump.doc.jumplet.cache.xml.ControlDocument.Control.Details.Comments;
import com.solviza.jump.doc.jumplet.cache.xml.ControlDocument.Control.Details.History;
import com.solviza.jump.doc.jumplet.cache.xml.RepliesDocument;
import com.solviza.jump.doc.jumplet.cache.xml.RepliesDocument.Replies;
import com.solviza.jump.doc.jumplet.cache.xml.ReplyDocument;
import com.solviza.jump.doc.jumplet.cache.xml.RevisionDocument;
import com.solviza.jump.doc.jumplet.cache.xml.RevisionsDocument;
import com.solviza.jump.doc.jumplet.cache.xml.VersionDocument;
import com.bralatro.jump.common.core.utils.JumpCommonCoreDateUtils;
import com.bralatro.jumpdesktop.platform.internal.base.model.User;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.GregorianCalendar;

/**
 * Class to implement the model for the Jumplet Cache Control
 */
class JumpletCacheModel implements Serializable
{

  /**
   * Fixed so that serialized forms of this model stay readable after compatible changes to the
   * class.
   */
  private static final long serialVersionUID = -8167326245064428228L;

  /**
   * Every method except the getter and setter dereferences this field without a null check, so it
   * must hold a control before they are called.
   */
  private ControlDocument.Control jumpletCache;

  /**
   * Constructor
   *
   * @param cacheXml
   */
  public JumpletCacheModel(ControlDocument.Control cacheXml)
  {
    this.jumpletCache = cacheXml;
  }


  /**
   * Method to return the Jumplet Cache control file
   */
  public ControlDocument.Control getJumpletCache()
  {
    return this.jumpletCache;
  }

  /**
   * Method to update the Jumplet Cache control file
   *
   * @param jumpletCacheControl
   */
  public void setJumpletCache(ControlDocument.Control jumpletCacheControl)
  {
    this.jumpletCache = jumpletCacheControl;
  }

  /**
   * Method to update the ID element of the Jumplet Cache control file
   *
   * @param id
   */
  public void updateId(String id)
  {
    this.jumpletCache.setId(id);
  }

  /**
   * Method to update the repository ID
   *
   * @param id
   */
  public void updateRepoId(String id)
  {
    this.jumpletCache.setRepoId(id);
  }

  /**
   * Method to return the Jumplet's repository ID
   */
  public String getRepoId()
  {
    return this.jumpletCache.getRepoId();
  }

  /**
   * Method to get the Jumplet's ranking
   */
  public String getRanking()
  {
    // Requires the Details and Ranking elements to exist. The average is kept and returned as
    // text, never parsed.
    return this.jumpletCache.getDetails().getRanking().getAverage();
  }

  /**
   * Method to update the jumplet's ranking
   *
   * @param ranking
   */
  public void updateRanking(String ranking)
  {
    this.jumpletCache.getDetails().getRanking().setAverage(ranking);
  }


  /**
   * Method to get the Jumplet's total votes
   */
  public String getTotalVotes()
  {
    return this.jumpletCache.getDetails().getRanking().getTotalVotes();
  }

  /**
   * Method to update the jumplet's total votes
   *
   * @param totalVotes
   */
  public void updateTotalVotes(String totalVotes)
  {
    this.jumpletCache.getDetails().getRanking().setTotalVotes(totalVotes);
  }


  /**
   * Method to retrieve the jumplet's version history.
   */
  public ArrayList<VersionDocument.Version> getJumpletVersionHistory()
  {
    // Returns a new list, so adding or removing entries leaves the cache XML unchanged. The
    // Version objects in it are the same ones the XML holds.
    ArrayList<VersionDocument.Version> versionHistory = new ArrayList<VersionDocument.Version>();

    for (VersionDocument.Version version : this.jumpletCache.getDetails().getHistory().getVersionList())
    {
      versionHistory.add(version);
    }

    return versionHistory;
  }

  /**
   * Method to retrieve a jumplet's version, or null if there is none with the given ID
   *
   * @param versionId
   */
  public VersionDocument.Version getJumpletVersion(String versionId)
  {
    // Returns the first version whose ID matches. A null versionId matches nothing, while a stored
    // version without an ID throws.
    for (VersionDocument.Version version : this.jumpletCache.getDetails().getHistory().getVersionList())
    {
      if (version.getVersionId().equals(versionId))
        return version;
    }

    return null;
  }

  /**
   * Method to update the jumplet's versions and revisions
   *
   * @param versionJumplets
   */
  public void updateVersionHistory(JumpletRevisions[] versionJumplets)
  {
    History history = this.jumpletCache.getDetails().getHistory();
    // Existing versions are dropped first, so afterwards the history holds exactly one version per
    // array entry, in array order.
    history.getVersionList().clear();
    VersionDocument.Version version;

    for (JumpletRevisions jumpletAndRevisions : versionJumplets)
    {
      version = history.addNewVersion();
      version.setVersionId(jumpletAndRevisions.getJumplet().getVersion());
      version.setLocalId(jumpletAndRevisions.getJumplet().getLocalId());
      version.setCreated(JumpCommonCoreDateUtils.dateToCalendar(jumpletAndRevisions.getJumplet().getCreationDate()));
      version.setAuthor(jumpletAndRevisions.getJumplet().getAuthor());
      version.setCompany(jumpletAndRevisions.getJumplet().getCompany());
      // The message of a version is always written empty here.
      version.setMessage("");

      this.updateRevisions(version, jumpletAndRevisions.getRevisions());
    }
  }

  /**
   * Method to update the Revisions Document
   *
   * @param version
   * @param revisions
   */
  private void updateRevisions(VersionDocument.Version version, Revision[] revisions)
  {
    // A Revisions element is added even when the array is empty or every entry is skipped.
    RevisionsDocument.Revisions xmlRevisions = version.addNewRevisions();
    RevisionDocument.Revision xmlRevision;

    // Matching uses the upper-cased name, so any name containing "rootversion" in any case is
    // dropped. For example, "RootVersion_1" is dropped.
    for (Revision repRevision : revisions)
    {
      // ignore if rootVersion
      if (repRevision.getRevisionName().toUpperCase().contains("ROOTVERSION"))
        continue;

      xmlRevision = xmlRevisions.addNewRevision();
      xmlRevision.setRevisionId(repRevision.getRevisionName());
      xmlRevision.setCreated(JumpCommonCoreDateUtils.dateToCalendar(repRevision.getDate()));
      xmlRevision.setAuthor(repRevision.getAuthor());
      xmlRevision.setCompany(repRevision.getCompany());
      // The repository label becomes the revision's message.
      xmlRevision.setMessage(repRevision.getLabel());
    }
  }

  /**
   * Method to get the Comment list from the Jumplet control file.
   *
   * @return list of the Comment comments read from the XML file.
   */
  public ArrayList<Comment> getJumpletComments()
  {
    ArrayList<Comment> commentList = new ArrayList<Comment>();

    Comments comments;
    Comment comment;

    // Any failure ends the loop, for example a comment without a created date. Comments already
    // read are still returned.
    try
    {
      comments = this.jumpletCache.getDetails().getComments();

      for (CommentDocument.Comment cacheComment : comments.getCommentList())
      {
        comment = new Comment(cacheComment.getId(),
                              new User(cacheComment.getUser(), cacheComment.getCompany()),
                              cacheComment.getCreated().getTime(),
                              cacheComment.getMessage());

        // Replies are optional, and the reply readers dereference getReplies() directly, so it
        // must be non-null here.
        if (cacheComment.getReplies() != null)
        {
          comment.setReplyComments(this.getCommentReplyList(cacheComment));
        }

        commentList.add(comment);
      }
    }
    catch (Exception e)
    {
      // Return whatever was read so far.
      e.printStackTrace();
    }

    return commentList;
  }

  /**
   * Method to get a list of Replies from the given comment element
   *
   * @param cacheComment
   */
  private ArrayList<Comment> getCommentReplyList(CommentDocument.Comment cacheComment)
  {
    ArrayList<Comment> replyComments = new ArrayList<Comment>();
    Comment replyComment;

    for (ReplyDocument.Reply cacheReplyComment : cacheComment.getReplies().getReplyList())
    {
      replyComment = new Comment(cacheReplyComment.getId(),
                                 new User(cacheReplyComment.getUser(), cacheReplyComment.getCompany()),
                                 cacheReplyComment.getCreated().getTime(),
                                 cacheReplyComment.getMessage());

      if (cacheReplyComment.getReplies() != null)
      {
        replyComment.setReplyComments(this.getReplyReplyList(cacheReplyComment));
      }
      replyComments.add(replyComment);
    }

    return replyComments;
  }

  /**
   * Method to get a list of Replies from the given Reply element
   *
   * @param cacheReplyComment
   */
  private ArrayList<Comment> getReplyReplyList(ReplyDocument.Reply cacheReplyComment)
  {
    ArrayList<Comment> replyReplyComments = new ArrayList<Comment>();
    Comment replyReplyComment;

    // Recurses once per nesting level, so reply depth is bounded only by the XML.
    for (ReplyDocument.Reply cacheReplyReplyComment : cacheReplyComment.getReplies().getReplyList())
    {
      replyReplyComment = new Comment(cacheReplyReplyComment.getId(),
                                      new User(cacheReplyReplyComment.getUser(), cacheReplyReplyComment.getCompany()),
                                      cacheReplyReplyComment.getCreated().getTime(),
                                      cacheReplyReplyComment.getMessage());

      if (cacheReplyReplyComment.getReplies() != null)
      {
        replyReplyComment.setReplyComments(this.getReplyReplyList(cacheReplyReplyComment));
      }
      replyReplyComments.add(replyReplyComment);
    }

    return replyReplyComments;
  }

  /**
   * Method to write the list of Comment model elements into the cache XML
   * object
   *
   * @param comments
   */
  public void updateComments(ArrayList<Comment> comments)
  {
    Comments cacheComments = this.jumpletCache.getDetails().getComments();
    // Existing comments are cleared, so the XML mirrors the given list exactly, in its order.
    cacheComments.getCommentList().clear();
    CommentDocument.Comment cacheComment;
    GregorianCalendar created;
    ArrayList<Comment> replyComments;

    for (Comment comment : comments)
    {
      cacheComment = cacheComments.addNewComment();
      cacheComment.setId(comment.getId());
      created = new GregorianCalendar();
      created.setTime(comment.getDate());
      cacheComment.setCreated(created);
      cacheComment.setUser(comment.getAuthor().getName());
      cacheComment.setCompany(comment.getAuthor().getCompany());
      cacheComment.setMessage(comment.getText());

      // Add comment replies if any
      replyComments = comment.getReplyComments();
      // getReplyComments() must not return null. A Replies element is only created when there is
      // at least one reply, so no empty Replies element is written.
      if (replyComments.size() > 0)
        this.updateReplies(replyComments, cacheComment, created);

    }
  }

  /**
   * Method to add replies to a given comment
   *
   * @param replyComments
   * @param cacheComment
   * @param created
   */
  private void updateReplies(ArrayList<Comment> replyComments, CommentDocument.Comment cacheComment, GregorianCalendar created)
  {
    // The size check repeats the callers' check, so a direct call with an empty list adds nothing.
    if (replyComments.size() > 0)
    {
      Replies replies = cacheComment.addNewReplies();
      this.createNewReplies(replyComments, created, replies);
    }
  }

  /**
   * Method to add replies to a given reply
   *
   * @param replyComments
   * @param cacheReply
   * @param created
   */
  private void updateReplyReplies(ArrayList<Comment> replyComments, ReplyDocument.Reply cacheReply, GregorianCalendar created)
  {
    if (replyComments.size() > 0)
    {
      RepliesDocument.Replies replies = cacheReply.addNewReplies();
      this.createNewReplies(replyComments, created, replies);
    }
  }

  /**
   * Method to add the given reply comments to a Replies element
   *
   * @param replyComments
   * @param created
   * @param replies
   */
  private void createNewReplies(ArrayList<Comment> replyComments, GregorianCalendar created, Replies replies)
  {
    ReplyDocument.Reply cacheReplyReply;
    ArrayList<Comment> replyReplyComments;

    for (Comment replyComment : replyComments)
    {
      cacheReplyReply = replies.addNewReply();
      cacheReplyReply.setId(replyComment.getId());
      created.setTime(replyComment.getDate());
      cacheReplyReply.setCreated(created);
      cacheReplyReply.setUser(replyComment.getAuthor().getName());
      cacheReplyReply.setCompany(replyComment.getAuthor().getCompany());
      cacheReplyReply.setMessage(replyComment.getText());

      // Add replies to reply comments if any
      replyReplyComments = replyComment.getReplyComments();
      // updateReplyReplies calls back into this method, so the whole reply tree is written
      // depth-first.
      if (replyReplyComments.size() > 0)
        this.updateReplyReplies(replyReplyComments, cacheReplyReply, created);

    }
  }

}
