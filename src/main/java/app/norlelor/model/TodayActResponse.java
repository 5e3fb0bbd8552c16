/*
 * BaseResponse subtype carrying a day's activity as four text fields, each empty until set.
 * Accessors are not paired: getStudyTime and getVisitCount read studyTm and visitCnt, date has
 * only a getter, and loanCnt only a setter.
 */
package app.norlelor.model;

public class TodayActResponse extends BaseResponse {
    private String date = "";
    private String studyTm = "";
    private String loanCnt = "";
    private String visitCnt = "";

    public String getDate() {
        return date;
    }

    public String getStudyTime() {
        return studyTm;
    }

    public void setStudyTm(String studyTm) {
        this.studyTm = studyTm;
    }

    public void setLoanCnt(String loanCnt) {
        this.loanCnt = loanCnt;
    }

    public String getVisitCount() {
        return visitCnt;
    }

    public void setVisitCnt(String visitCnt) {
        this.visitCnt = visitCnt;
    }
}
