package fi.caltetra.agfx;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;

/**
 * Plays a 500 ms vertical TranslateAnimation, then on its end fixes the final position as the
 * view's top margin so the view stays where the animation left it.
 */
public class MyAnimator implements Animation.AnimationListener {

	final View view;

	float amountToMoveDown = 0;
	private TranslateAnimation animation = null;
	private float goal = 0;

	/**
	 * 
	 * @param view
	 *            Animated view
	 * @param amountToMoveDown
	 *            Animation length in pixels
	 * @param goal
	 *            Final Y-position
	 */
	public MyAnimator(View view, float amountToMoveDown, float goal) {
		super();
		this.view = view;
		this.amountToMoveDown = amountToMoveDown;
		this.goal = goal;
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		// The cast requires the view to sit in a FrameLayout. The goal is cut to whole pixels.
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) view.getLayoutParams();

		params.topMargin = (int) goal;

		view.setLayoutParams(params);
		view.clearAnimation();
	}

	/**
	 * Only instances built by moveView hold an animation, so ones from the public constructor
	 * always return false.
	 */
	public boolean isAnimating() {
		boolean result = false;

		if (animation != null) {
			boolean end = animation.hasEnded();
			if (!end)
				result = true;
		}

		return result;
	}

	private static MyAnimator moveView(View view, float amountToMoveDown,
			float goal) {
		TranslateAnimation animation = new TranslateAnimation(0.0f, 0.0f, 0.0f,
				amountToMoveDown);

		MyAnimator animator = new MyAnimator(view, amountToMoveDown, goal);
		animator.animation = animation;

		animation.setDuration(500);
		animation.setAnimationListener(animator);
		view.startAnimation(animation);

		return animator;
	}

	/**
	 * Returns null when the view is already at y_destination in its parent, so callers must check.
	 * For example, y 300 and destination 120 moves the view by -180 px, and 120 becomes its top
	 * margin.
	 */
	public static MyAnimator moveViewVertical(View view, int y_destination) {

		final int y = view.getTop();

		MyAnimator animator = null;

		if (y != y_destination) {
			final int diff = y_destination - y;
			animator = moveView(view, diff, y_destination);
		}

		return animator;
	}

}
