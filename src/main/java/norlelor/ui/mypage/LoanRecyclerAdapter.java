/*
 * Binds the user's loan records, given as LendHistoryItem objects, into RecyclerView rows and
 * reports review and renewal taps back to a LoanActionListener. The owner passes new data through
 * setItems, which swaps the list and redraws every row. onCreateViewHolder and onBindViewHolder
 * only forward to createRow and bindRow. bindRow picks the badge style, the date label and whether
 * the renew button shows from the item's status text.
 */
package norlelor.ui.mypage;

import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import mmm.slpck.dankook.R;
import mmm.slpck.dankook.model.library.LendHistoryResponse.LendHistoryItem;

class LoanRecyclerAdapter extends RecyclerView.Adapter {

    /**
     * Receives review and renew taps for every row; set once in the constructor.
     */
    private LoanActionListener listener = null;

    /**
     * Null until setItems runs, and it may be set back to null; getItemCount treats null as zero
     * rows.
     */
    private List<LendHistoryItem> items;

    public LoanRecyclerAdapter(LoanActionListener listener) {
        super();

        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createRow(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // The cast holds because createRow only ever builds LoanViewHolder instances.
        bindRow((LoanViewHolder) holder, position);
    }

    /**
     * Stores the caller's list reference rather than a copy, and notifyDataSetChanged makes the
     * list rebind all visible rows from it.
     */
    public void setItems(List<LendHistoryItem> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public void bindRow(LoanViewHolder holder, int position) {
        final LendHistoryItem item = this.items.get(position);

        holder.statusBox.setText(item.status);
        holder.titleView.setText(item.title);
        holder.authorView.setText(item.author);
        // Concatenating with an empty string turns the value into text; a null value would show as
        // the word null.
        holder.loanDayText.setText(item.loanDay + "");

        // 대출한 도서 반납 했을 경우
        if ("반납".equals(item.status)) {
            holder.statusBox.setBackgroundResource(R.drawable.rect_round_164078);
            holder.statusBox.setTextColor(ContextCompat.getColor(holder.statusBox.getContext(), R.color.color_164078));
            holder.descrView.setTextColor(ContextCompat.getColor(holder.descrView.getContext(), R.color.color_164078));

            holder.titleDescrView.setText("반납일" + " : ");

            holder.descrView.setText(item.returnDate + "");
            Log.i("MyTag", "returnDate: " + item.returnDate);

            // Every status branch sets the renew button's visibility explicitly, because a
            // recycled row may still show the state of the item it held before.
            holder.extendButton.setVisibility(View.GONE);
        } else {
            // Any status other than returned shows the due date; only the on-loan status shows the
            // renew button, while overdue and other statuses hide it.
            holder.titleDescrView.setText("반납예정일" + " : ");
            holder.descrView.setText(item.dueDate + "");

            Log.i("MyTag", "returnDueDate: " + item.dueDate);

            if ("대출".equals(item.status)) {
                holder.statusBox.setBackgroundResource(R.drawable.rect_round_23be77);
                holder.statusBox.setTextColor(ContextCompat.getColor(holder.statusBox.getContext(), R.color.color_23be77));
                holder.descrView.setTextColor(ContextCompat.getColor(holder.descrView.getContext(), R.color.color_23be77));
                holder.extendButton.setVisibility(View.VISIBLE);
            } else if ("연체".equals(item.status)) {
                holder.statusBox.setBackgroundResource(R.drawable.rect_round_ef561a);
                holder.statusBox.setTextColor(ContextCompat.getColor(holder.statusBox.getContext(), R.color.color_ef561a));
                holder.descrView.setTextColor(ContextCompat.getColor(holder.descrView.getContext(), R.color.color_ef561a));
                holder.extendButton.setVisibility(View.GONE);
            } else {
                holder.extendButton.setVisibility(View.GONE);
            }
        }


        // Both listeners are reattached on every bind and capture this position's item, so taps on
        // a recycled row act on the record it currently shows.
        holder.reviewLayout.setOnClickListener(
            new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onReview(item);
                }
            });

        holder.extendButton.setOnClickListener(
            new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onExtend(item);
                }
            });
    }

    public LoanViewHolder createRow(ViewGroup parent, int viewType) {
        // *** Inflate Item Layout ***
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_my_loan_history_recycler, parent, false);
        return new LoanViewHolder(view);
    }

    /**
     * Looks up the row's views once per inflated layout; the status badge comes from
     * tv_loan_day_box while the loan date text uses tv_loan_day.
     */
    class LoanViewHolder extends RecyclerView.ViewHolder{
        //대출 상태 (대출, 반납, 연체)
        TextView statusBox;
        //도서 제목
        TextView titleView;
        //도서 저자
        TextView authorView;
        //대출일
        TextView loanDayText;
        //반납일 또는 반납예정일
        TextView descrView;
        //반납일/반납예정일 라벨
        TextView titleDescrView;
        //리뷰 작성
        LinearLayout reviewLayout;
        //대출 연장
        Button extendButton;

        LoanViewHolder(View itemView) {
            super(itemView);
            statusBox = itemView.findViewById(R.id.tv_loan_day_box);
            authorView = itemView.findViewById(R.id.tv_author);
            titleView = itemView.findViewById(R.id.tv_title);
            loanDayText = itemView.findViewById(R.id.tv_loan_day);
            descrView = itemView.findViewById(R.id.tv_descr);
            titleDescrView = itemView.findViewById(R.id.tv_title_descr);
            reviewLayout = itemView.findViewById(R.id.ll_review);
            extendButton = itemView.findViewById(R.id.btn_book_loan_ext);
        }
    }

    /**
     * Implemented by the screen that owns the list, which decides what a review or renewal tap
     * does with the tapped record.
     */
    public interface LoanActionListener {
        void onReview(LendHistoryItem item);
        void onExtend(LendHistoryItem item);
    }
}
