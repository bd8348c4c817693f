/*
 * Draws the upgrade screen as a white rounded card holding a back-capable top bar, a title, the
 * app icon, an explanation, and one button each for a yearly and a monthly plan. Labels are fixed
 * text, while the prices and purchase actions come from SubscriptionViewModel. On first
 * composition the screen passes its onNavigateBack callback to the view model through
 * setOnSubscribe. SubscriptionButton gives both plan buttons the same full-width title-and-price
 * layout.
 */
package eu.quatera.transparentnote.views

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import eu.quatera.transparentnote.R
import eu.quatera.transparentnote.viewmodels.SubscriptionViewModel
import eu.quatera.transparentnote.views.helperviews.MyTopBar

@Composable
fun SubscriptionView(
    subscriptionViewModel: SubscriptionViewModel,
    onNavigateBack: () -> Unit
) {
    // The key is a constant, so this runs once when the screen enters composition and not on
    // recomposition; if a new onNavigateBack is passed later, the view model keeps the first one.
    LaunchedEffect(true) {
        subscriptionViewModel.setOnSubscribe(onNavigateBack)
    }

    Box(
        modifier = Modifier.padding(8.dp)
    ) {
        // The rounded shape only affects the painted white background, so children are not clipped
        // to the corners.
        Column(
            modifier = Modifier
                .background(
                    shape = RoundedCornerShape(20.dp),
                    color = Color.White,
                )
        ) {
            // The top bar uses the same onNavigateBack as its back action.
            MyTopBar("", onNavigateBack)
            Column(
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally,
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(8.dp),
            ) {
                Text(
                    text = "Transparent Note Pro",
                    fontSize = 25.sp,
                    fontWeight = FontWeight.Bold,
                    textAlign = TextAlign.Center,
                )
                Image(
                    painter = painterResource(R.drawable.icon),
                    contentDescription = "App icon",
                    modifier = Modifier
                        .padding(8.dp)
                        .clip(RoundedCornerShape(15.dp))
                )
                Spacer(modifier = Modifier.height(60.dp))
                Text(
                    text = "In free version you can add only 1 note, subscribe to use all pro features and add unlimited amount of notes",
                    modifier = Modifier.padding(horizontal = 8.dp),
                    textAlign = TextAlign.Center,
                )
                Spacer(modifier = Modifier.height(60.dp))
                // The yearly button shows annualPrice as given and calls purchase1Year when
                // pressed.
                SubscriptionButton(
                    "1 Year",
                    subscriptionViewModel.annualPrice
                ) { subscriptionViewModel.purchase1Year() }
                // The monthly button uses monthlyPrice and purchase1Month.
                SubscriptionButton(
                    "1 Month",
                    subscriptionViewModel.monthlyPrice
                ) { subscriptionViewModel.purchase1Month() }
                Spacer(modifier = Modifier.weight(1f))
            }
        }
    }
}

/**
 * Renders a full-width Material button where the whole surface runs action, showing title and
 * price side by side with a 20 dp gap.
 */
@Composable
fun SubscriptionButton(title: String, price: String, action: () -> Unit) {
    Button(
        onClick = action, modifier = Modifier
            .fillMaxWidth()
            .padding(4.dp)
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // The explicit fontSize and fontWeight take precedence over the headlineSmall style
            // values, so only that style's remaining attributes apply.
            Text(
                text = title,
                color = Color.White,
                fontSize = 23.sp,
                fontWeight = FontWeight.Bold,
                style = MaterialTheme.typography.headlineSmall,
            )
            Spacer(modifier = Modifier.width(20.dp))
            Text(
                text = price,
                color = Color.White,
                fontSize = 18.sp,
                fontWeight = FontWeight.SemiBold
            )
        }
    }
}
