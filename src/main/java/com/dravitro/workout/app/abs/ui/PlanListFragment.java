/*
 * Shows the courses as swipeable pages in a ViewPager, one page per entry of the course title
 * array. initViews loads the title and description arrays, configures the pager and attaches the
 * inner adapter. The adapter's instantiateItem builds each page from those arrays, a background
 * drawable chosen by page number, the course day record from ActionDataManager and a start button.
 * The button stores the tapped page in CurrentCourse.selectedIndex, and updatePage scrolls back to
 * that page. onResume reloads plan data and notifies the adapter, and because getItemPosition
 * answers POSITION_NONE, every page is rebuilt with fresh counts.
 */
package com.dravitro.workout.app.abs.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.view.PagerAdapter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.imtiyu.imty.R;
import com.dravitro.workout.app.abs.manager.ActionDataManager;
import com.dravitro.workout.app.abs.manager.AppConfig;
import com.dravitro.workout.app.abs.manager.CurrentCourse;
import com.dravitro.workout.app.abs.handler.HandlerUtils;
import com.dravitro.workout.app.abs.util.ScreenUtils;
import com.dravitro.workout.app.abs.model.CourseDay;
import com.dravitro.workout.app.abs.view.PageTransformer;
import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

public class PlanListFragment extends Fragment {

    private static final String TAG = "PlanListFragment";
    private View rootView;
    private ViewPager viewPager;
    /**
     * Parallel arrays indexed by page position; titles alone sets the page count, so descriptions
     * needs at least as many entries or instantiateItem fails with an index error.
     */
    private String[] titles;
    private String[] descriptions;
    private PlanPagerAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_plan_list, container, false);

        initViews();

        return rootView;
    }


    private void initViews() {
        titles = getContext().getResources().getStringArray(R.array.course_titles);
        descriptions = getContext().getResources().getStringArray(R.array.course_descriptions);

        viewPager = (ViewPager) rootView.findViewById(R.id.viewpager);
        // The page margin is in pixels, and pages within three positions of the current one stay
        // instantiated instead of being inflated again on each swipe.
        viewPager.setPageMargin(40);
        viewPager.setOffscreenPageLimit(3);

        PageTransformer pageTransformer = new PageTransformer();
        viewPager.setPageTransformer(true, pageTransformer);

        adapter = new PlanPagerAdapter();
        viewPager.setAdapter(adapter);


        // Runs after setAdapter so the stored course index refers to pages that exist.
        updatePage();
    }


    public void updatePage() {

        // Until initViews has created the pager, a call here does nothing.
        if (viewPager != null) {
            viewPager.setCurrentItem(CurrentCourse.selectedIndex);
        }
    }

    public class PlanPagerAdapter extends PagerAdapter {


        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public int getCount() {
            return titles != null ? titles.length : 0;
        }


        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            // Inflated without a parent and added to the container by hand; the view itself is
            // returned as the page key, which is why isViewFromObject compares by identity and
            // destroyItem casts the key back to a View.
            final View itemView = LayoutInflater.from(PlanListFragment.this.getContext()).inflate(R.layout.item_plan_page, null, false);
            container.addView(itemView);
            TextView titleTv = (TextView) itemView.findViewById(R.id.plan_title);
            TextView descTv = (TextView) itemView.findViewById(R.id.plan_description);
            titleTv.setText(titles[position]);

            descTv.setText(descriptions[position]);


            final ImageView bgImage = (ImageView) itemView.findViewById(R.id.bg_image);
            // Before layout the page reports a width and height of 0, so copying its size onto the
            // background image is deferred 100 ms through HandlerUtils; the copy stretches the
            // image over the whole page.
            HandlerUtils.postDelayed(new Runnable() {
                @Override
                public void run() {
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) bgImage.getLayoutParams();
                    layoutParams.height = itemView.getHeight();
                    layoutParams.width = itemView.getWidth();
                    bgImage.setLayoutParams(layoutParams);
                }
            }, 100);


            // Picks the drawable by name from a one-based page number: page 0 loads mipmap
            // action_bg_1, page 3 loads action_bg_4. getIdentifier returns 0 when no drawable has
            // that name.
            int resId = PlanListFragment.this.getContext().getResources().getIdentifier("action_bg_" + (position + 1), "mipmap", PlanListFragment.this.getContext().getPackageName());


            // rounded corners on the background image:
            RequestOptions roundedCorners = RequestOptions.bitmapTransform(new RoundedCornersTransformation(
                            ScreenUtils.from(PlanListFragment.this.getContext()).dpToPx(12), 0, RoundedCornersTransformation.CornerType.ALL)
            );
            Glide.with(bgImage).load(resId).apply(roundedCorners).into(bgImage);


            // The course day record for this page supplies the progress label, e.g. 3 days done of
            // 30 shows 3/30.
            CourseDay courseDay = ActionDataManager.getInstance(PlanListFragment.this.getContext()).getCourseDay(position);

            TextView currentIdTv = (TextView) itemView.findViewById(R.id.current_id);
            int daysCompleted = courseDay.getDaysCompleted();
            if (AppConfig.DEBUG)
                Log.d(TAG, "daysCompleted:" + daysCompleted);
            currentIdTv.setText(daysCompleted + "/" + courseDay.getDayCount());

            ImageView starOne = (ImageView) itemView.findViewById(R.id.star_one);
            ImageView starTwo = (ImageView) itemView.findViewById(R.id.star_two);
            ImageView starThree = (ImageView) itemView.findViewById(R.id.star_three);
            // The star rating follows the page position: pages 0 and 1 show one yellow star, page
            // 2 shows two and page 3 shows three. Any other position keeps the drawables from the
            // layout.
            switch (position) {
                case 0:
                    starOne.setImageResource(R.drawable.ic_star_yellow_24dp);
                    starTwo.setImageResource(R.drawable.ic_star_gray_24dp);
                    starThree.setImageResource(R.drawable.ic_star_gray_24dp);

                    break;
                case 1:
                    starOne.setImageResource(R.drawable.ic_star_yellow_24dp);
                    starTwo.setImageResource(R.drawable.ic_star_gray_24dp);
                    starThree.setImageResource(R.drawable.ic_star_gray_24dp);


                    break;
                case 2:

                    starOne.setImageResource(R.drawable.ic_star_yellow_24dp);
                    starTwo.setImageResource(R.drawable.ic_star_yellow_24dp);
                    starThree.setImageResource(R.drawable.ic_star_gray_24dp);
                    break;
                case 3:

                    starOne.setImageResource(R.drawable.ic_star_yellow_24dp);
                    starTwo.setImageResource(R.drawable.ic_star_yellow_24dp);
                    starThree.setImageResource(R.drawable.ic_star_yellow_24dp);
                    break;
            }


            Button startTrainButton = (Button) itemView.findViewById(R.id.start_training_button);
            startTrainButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(PlanListFragment.this.getContext(), PlanDetailActivity.class);
                    // PlanDetailActivity receives the page position under the key course_index.
                    intent.putExtra("course_index", position);
                    PlanListFragment.this.getActivity().startActivity(intent);
                    // Stores the tapped page so that a later updatePage call scrolls back to it.
                    CurrentCourse.selectedIndex = position;
                }
            });


            return itemView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE: pages are recreated when the data changes
            return POSITION_NONE;
        }

    }


    @Override
    public void onResume() {
        super.onResume();
        if (AppConfig.DEBUG)
            Log.d(TAG, "onResume");


        // Plan data is reloaded before the adapter is notified, so the pages rebuilt through
        // POSITION_NONE read the new completed-day counts. The null check covers a resume before
        // initViews has created the adapter.
        ActionDataManager.getInstance(getContext()).reloadPlans();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }
}
