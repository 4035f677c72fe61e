/*
 * Holds one question with its id and its answer text. All three are strings set through the plain
 * accessors or the public fields.
 */
package model;

public class QuestionItem {

    public String questionId;
    public String question;
    public String answer;

    public String getQuestionId() {
        return questionId;
    }

    public void setQuestionId(String questionId) {
        this.questionId = questionId;
    }

    public String getQuestion() {
        return question;
    }

    public void setQuestion(String question) {
        this.question = question;
    }

    public String getAnswer() {
        return answer;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }
}
