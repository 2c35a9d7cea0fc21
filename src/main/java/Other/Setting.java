/*
 * Holds one setting: a numeric id, a Name, a ConventioalName and its Value, which is always kept
 * as a String. There are plain getters and setters with no checks.
 */
package Other;

public class Setting {
        ///<summary>
       /// Id
        ///</summary>
       private long Id;

 public void setId(long value) {
        this.Id = value;
    }

    public long getId() {
        return Id;
    }        ///<summary>
       /// Name
        ///</summary>
       private String Name;

 public void setName(String value) {
        this.Name = value;
    }

    public String getName() {
        return Name;
    }        ///<summary>
       /// ConventioalName
        ///</summary>
       private String ConventioalName;

 public void setConventioalName(String value) {
        this.ConventioalName = value;
    }

    public String getConventioalName() {
        return ConventioalName;
    }        ///<summary>
       /// Value
        ///</summary>
       private String Value;

 public void setValue(String value) {
        this.Value = value;
    }

    /**
     * Returns the stored text as is; any number or date held here must be parsed by the caller.
     */
    public String getValue() {
        return Value;
    }
}
